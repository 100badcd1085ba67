/*
 * Exercises the server's handling of LearnPacket by sending requests as the client would and
 * inspecting the packets sent back to the player and the stored PlayerProgress. It covers a
 * successful learn, item costs spread over stacks and experience costs with a refund on reset. It
 * also checks that each refusal reason answers with its message key and leaves progress untouched.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.hp.skillatlas.data.PlayerProgress;
import com.hp.skillatlas.network.LearnPacket;
import com.hp.skillatlas.network.ProgressPacket;
import com.hp.skillatlas.network.ResultPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LearnTest {
    @TempDir
    Path run;
    StandInLauncher mc;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    private PlayerProgress progress() {
        return AtlasServer.progress(mc.player);
    }

    private List<CustomPacketPayload> learn(String node) {
        // Remembering the size before sending skips packets from earlier calls; the copy freezes
        // the slice while the received list keeps growing. The reply must already be there when
        // sendToServer returns, since the slice is taken right after it.
        List<CustomPacketPayload> received = NetworkRegistry.received(mc.player);
        int from = received.size();
        ClientPacketDistributor.sendToServer(new LearnPacket(node));
        return List.copyOf(received.subList(from, received.size()));
    }

    private int carrots() {
        int n = 0;
        // Counts golden carrots over the main inventory only, not equipment slots.
        for (ItemStack stack : mc.player.getInventory().getNonEquipmentItems()) {
            n += stack.is(Items.GOLDEN_CARROT) ? stack.getCount() : 0;
        }
        return n;
    }

    @Test
    void learningSendsProgressAndResult() {
        List<CustomPacketPayload> sent = learn("health_1");
        assertEquals(2, sent.size(), sent.toString());
        // A success sends the full progress tag first; decoding it must show the new level and the
        // spent combat point.
        CompoundTag tag = assertInstanceOf(ProgressPacket.class, sent.get(0)).progress();
        PlayerProgress synced = PlayerProgress.load(tag);
        assertEquals(1, synced.level("health_1"));
        assertEquals(0, synced.points("combat"));
        // The payments and seeded keys must stay out of the tag sent to the client.
        assertFalse(tag.contains("payments") || tag.contains("seeded"), tag.toString());
        // The result follows, carrying the node id and the reached level as text arguments.
        assertEquals(new ResultPacket(-1, true, "skill_atlas.learn.ok", List.of("health_1", "1")), sent.get(1));
        assertEquals(1, progress().level("health_1"));
        assertEquals(0, progress().points("combat"));
    }

    @Test
    void itemCostsAreTakenFromSeveralStacks() {
        mc.command("/skillatlas grant Dev health_3");
        mc.command("/skillatlas points set Dev combat 5");
        mc.player.getInventory().setItem(0, new ItemStack(Items.GOLDEN_CARROT, 5));
        // Two stacks of 5 make 10 carrots; the 8 taken must come from both stacks, leaving 2 in
        // total.
        mc.player.getInventory().setItem(7, new ItemStack(Items.GOLDEN_CARROT, 5));
        learn("health_4");
        assertEquals(1, progress().level("health_4"));
        assertEquals(2, progress().points("combat"), "health_4 costs 3 points");
        assertEquals(2, carrots(), "health_4 takes 8 golden carrots");
    }

    @Test
    void experienceCostIsPaidAndRefundedOnReset() {
        mc.player.setExperienceLevels(5);
        // Five levels hold 7 + 9 + 11 + 13 + 15 = 55 experience points by vanilla's level costs.
        assertEquals(55, ExperienceCosts.available(mc.player));
        learn("enchanting_cap");
        assertEquals(1, progress().level("enchanting_cap"));
        assertEquals(45, ExperienceCosts.available(mc.player), "level 1 costs 10 experience points");
        // The combat point is still 1, so this node is paid in experience, not points.
        assertEquals(1, progress().points("combat"));
        learn("enchanting_cap");
        assertEquals(25, ExperienceCosts.available(mc.player), "level 2 costs 20");
        // Reset refunds both paid levels, 10 + 20 = 30, back to 55 points and exactly level 5.
        mc.command("/skillatlas reset Dev enchanting_cap");
        assertEquals(0, progress().level("enchanting_cap"));
        assertEquals(55, ExperienceCosts.available(mc.player));
        assertEquals(5, mc.player.experienceLevel);
    }

    @Test
    void refusalsAnswerWithTheirKeyAndChangeNothing() {
        // With health_3, 3 combat points and 7 carrots, each request below fails on one condition:
        // unknown node, health_3 already at its top, health_5 locked, no points in the harvest
        // node's pool, no experience for enchanting_cap, and 7 carrots short of health_4's 8.
        mc.command("/skillatlas grant Dev health_3");
        mc.command("/skillatlas points set Dev combat 3");
        mc.player.getInventory().setItem(0, new ItemStack(Items.GOLDEN_CARROT, 7));
        refused("nosuchnode", "missing");
        refused("health_3", "maxed");
        refused("health_5", "locked");
        refused("harvest_experience_1", "no_points");
        refused("enchanting_cap", "no_experience");
        refused("health_4", "no_items");
        assertEquals(7, carrots());

        mc.player.setExperienceLevels(5);
        // Cancelling every XpChange makes the experience payment itself fail, and the 55 points
        // must remain.
        NeoForge.EVENT_BUS.addListener(PlayerXpEvent.XpChange.class, event -> event.setCanceled(true));
        refused("enchanting_cap", "experience_blocked");
        assertEquals(55, ExperienceCosts.available(mc.player));
    }

    private void refused(String node, String reason) {
        CompoundTag before = progress().save();
        List<CustomPacketPayload> sent = learn(node);
        // A refusal sends the result first and the progress second, the reverse of a success, with
        // only the node id as argument.
        assertEquals(new ResultPacket(-1, false, "skill_atlas.learn." + reason, List.of(node)), sent.get(0));
        assertInstanceOf(ProgressPacket.class, sent.get(1));
        assertEquals(2, sent.size());
        // Comparing the saved tag before and after proves the refusal changed nothing.
        assertEquals(before, progress().save(), node);
    }
}
