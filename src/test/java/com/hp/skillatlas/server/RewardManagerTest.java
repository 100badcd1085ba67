/*
 * Checks how skill rewards change a player. Each test boots a fresh game in a temporary folder
 * with a player named Dev, then grants or resets skill nodes through /skillatlas commands or a
 * LearnPacket. It then reads back attributes, health, effects, points and chat. Some tests add
 * their own combat nodes with addNode before granting them. Others use nodes such as fortune,
 * health_1, health_4, attack_speed_1, attack_speed_2 and night_vision, which these tests never
 * define themselves.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.skillatlas.SkillAttributes;
import com.hp.skillatlas.data.Reward;
import com.hp.skillatlas.data.RewardOperation;
import com.hp.skillatlas.data.RewardType;
import com.hp.skillatlas.data.SkillLevel;
import com.hp.skillatlas.data.SkillNode;
import com.hp.skillatlas.network.LearnPacket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardManagerTest {
    /**
     * JUnit gives each test its own empty folder, which boot uses as the game's run directory.
     */
    @TempDir
    Path run;
    /**
     * A new game is booted before each test and stopped after it.
     */
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    // Adds a combat node to the definition the server holds.
    private static void addNode(String id, SkillLevel... levels) {
        SkillNode node = new SkillNode();
        node.id = id;
        node.category = "combat";
        node.levels.addAll(List.of(levels));
        // The map is keyed by id, so adding the same id again replaces the earlier node.
        AtlasServer.definition().nodes.put(id, node);
    }

    private double value(Holder<Attribute> attribute) {
        return mc.player.getAttributeValue(attribute);
    }

    @Test
    void attributeRewardsUseTheCurrentLevelOnly() {
        mc.command("/skillatlas grant Dev fortune 1");
        assertEquals(1, value(SkillAttributes.FORTUNE), 1e-9);
        // Granting level 3 after level 1 gives 3, not 1 + 3, and granting 2 afterwards lowers it
        // to 2, so the grant sets the level instead of adding to it.
        mc.command("/skillatlas grant Dev fortune 3");
        assertEquals(3, value(SkillAttributes.FORTUNE), 1e-9, "levels do not stack");
        mc.command("/skillatlas grant Dev fortune 2");
        assertEquals(2, value(SkillAttributes.FORTUNE), 1e-9);
    }

    @Test
    void addMultiplyBaseAndMultiplyTotal() {
        Reward total = Reward.attribute("minecraft:max_health", 0.5, RewardOperation.MULTIPLY_TOTAL);
        // The one level carries two MULTIPLY_TOTAL 0.5 rewards, and copy gives the second its own
        // object.
        addNode("max_total", new SkillLevel(1, total, total.copy()));
        // The +1 from health_1 goes onto the base 20 before any multiplier, whatever order the
        // grants come in.
        mc.command("/skillatlas grant Dev health_1");
        mc.command("/skillatlas grant Dev max_total");
        mc.command("/skillatlas grant Dev attack_speed_1");
        mc.command("/skillatlas grant Dev attack_speed_2");
        // (20 + 1) * 1.5 * 1.5: multiply total compounds; multiply base adds up: 4 * (1 + 0.02 + 0.02)
        assertEquals(47.25, value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(4.16, value(Attributes.ATTACK_SPEED), 1e-9);
    }

    @Test
    void resetRemovesModifiersAndCapsHealth() {
        mc.command("/skillatlas grant Dev health_4");
        assertEquals(24, value(Attributes.MAX_HEALTH), 1e-9);
        // Full health at the raised maximum, so the reset below must pull current health down to
        // the new cap.
        mc.player.setHealth(24);
        mc.command("/skillatlas reset Dev health_4");
        assertEquals(20, value(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(20, mc.player.getHealth(), 1e-6);
        // The reset must remove the skill's modifiers outright, not leave them at zero.
        assertTrue(mc.player.getAttribute(Attributes.MAX_HEALTH).getModifiers().isEmpty());
    }

    @Test
    void respawnRefreshesAndHealsUnlessEndConquered() {
        mc.command("/skillatlas grant Dev health_1");
        // The game respawns a new player object for the same profile.
        ServerPlayer died = new ServerPlayer(mc.server, mc.server.overworld(), mc.player.getGameProfile());
        // The second event argument false means a respawn after death, so health is expected to be
        // refilled to the new maximum of 21.
        died.setHealth(1);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(died, false));
        assertEquals(21, died.getMaxHealth(), 1e-6);
        assertEquals(21, died.getHealth(), 1e-6);
        // With endConquered true, max health is still refreshed to 21, but health stays at the 5
        // set here.
        ServerPlayer returned = new ServerPlayer(mc.server, mc.server.overworld(), mc.player.getGameProfile());
        returned.setHealth(5);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(returned, true));
        assertEquals(21, returned.getMaxHealth(), 1e-6);
        assertEquals(5, returned.getHealth(), 1e-6);
    }

    @Test
    void periodicEffectIsReappliedEveryInterval() {
        List<MobEffectInstance> applied = new ArrayList<>();
        // Records every effect offered to the player, so the list counts how often the reward
        // reapplies night vision.
        NeoForge.EVENT_BUS.addListener(MobEffectEvent.Applicable.class, e -> applied.add(e.getEffectInstance()));
        mc.command("/skillatlas grant Dev night_vision");
        // Drops what the grant itself applied, so only the ticks below are counted.
        applied.clear();
        // Over 300 ticks at one application per 100 ticks, 3 applications are expected.
        mc.tick(300);
        assertEquals(3, applied.size(), "once per 100 ticks");
        MobEffectInstance effect = mc.player.getEffect(MobEffects.NIGHT_VISION);
        // A duration of 400 outlasts the 100-tick interval, so the effect never lapses between
        // reapplications.
        assertEquals(400, effect.getDuration());
        assertEquals(0, effect.getAmplifier());
        assertTrue(effect.isAmbient());
        mc.command("/skillatlas reset Dev night_vision");
        applied.clear();
        // Once the skill is reset, 200 ticks must bring no application at all.
        mc.tick(200);
        assertEquals(0, applied.size());
    }

    @Test
    void immunityRefusesAndRemovesTheEffect() {
        addNode("antidote", new SkillLevel(1, Reward.immunity("minecraft:poison")));
        mc.player.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        mc.command("/skillatlas grant Dev antidote");
        assertFalse(mc.player.hasEffect(MobEffects.POISON), "refresh removes the active effect");
        // addEffect returns false when the immunity refuses the effect.
        assertFalse(mc.player.addEffect(new MobEffectInstance(MobEffects.POISON, 600)));
        assertFalse(mc.player.hasEffect(MobEffects.POISON));
        assertTrue(mc.player.addEffect(new MobEffectInstance(MobEffects.WITHER, 600)), "other effects apply");
        mc.command("/skillatlas reset Dev antidote");
        assertTrue(mc.player.addEffect(new MobEffectInstance(MobEffects.POISON, 600)));
    }

    @Test
    void commandRewardsRunSilentlyWithGamemasterPermission() {
        Reward command = new Reward();
        command.type = RewardType.COMMAND;
        // The command adds one mining point, so the mining total counts how many times it ran.
        command.target = "skillatlas points add @s mining 1";
        addNode("bounty", new SkillLevel(1, command), new SkillLevel(1, command), new SkillLevel(1, command));
        long mining = AtlasServer.progress(mc.player).points("mining");
        // With permission level 0, the command can only succeed if the reward does not run with
        // the player's own permission.
        mc.player.setPermissionLevel(0);
        int chat = mc.player.messages.size();
        // Learning through the client packet takes bounty from level 0 to 1.
        ClientPacketDistributor.sendToServer(new LearnPacket("bounty"));
        assertEquals(1, AtlasServer.progress(mc.player).level("bounty"));
        assertEquals(mining + 1, AtlasServer.progress(mc.player).points("mining"), "runs at level 2 for a level-0 player");
        assertEquals(chat, mc.player.messages.size(), "no output");
        mc.player.setPermissionLevel(4);
        // Going from level 1 to 3 runs levels 2 and 3, so mining ends up 3 above where it started.
        mc.command("/skillatlas grant Dev bounty 3");
        assertEquals(mining + 3, AtlasServer.progress(mc.player).points("mining"), "each gained level runs its commands");
    }
}
