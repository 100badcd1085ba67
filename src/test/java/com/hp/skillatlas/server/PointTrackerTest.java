/*
 * Checks how PointTracker turns player actions into points. Each test posts NeoForge events
 * (kills, block breaks, crafting, smelting, fishing, advancements) or calls movement and tick
 * directly, then reads the player's points per pool. A pool counts actions toward its count and
 * pays points each time the count is reached, up to its limit. Targets, entity and item tags, and
 * the hostile flag narrow what counts. Extra pools go into the live definition followed by
 * PointTracker.rebuild. Server config changes by rewriting the TOML file and booting again in the
 * same directory, so saved progress survives.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.skillatlas.data.PointPool;
import com.hp.skillatlas.data.RuleType;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointTrackerTest {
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

    private void reboot(String config) throws IOException {
        // The server is stopped before the file is written, and booting in the same run directory
        // keeps the world and player progress while loading the new config.
        mc.stop();
        Path file = run.resolve("world/serverconfig/skill_atlas-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
        mc = StandInLauncher.boot(run, "Dev");
    }

    private long points(ServerPlayer player, String pool) {
        return AtlasServer.progress(player).points(pool);
    }

    private PointPool pool(String id, RuleType method, int count, String... targets) {
        PointPool pool = new PointPool(id, "", 0xFFFFFF, 0);
        pool.method = method;
        pool.count = count;
        pool.targets.addAll(List.of(targets));
        AtlasServer.definition().pools.put(id, pool);
        // Rebuilds PointTracker from the definition so the added pool takes part in counting; the
        // pool is returned so a test can set more fields.
        PointTracker.rebuild(AtlasServer.definition());
        return pool;
    }

    private void kill(ServerPlayer killer, int times, EntityType<?> type) {
        for (int i = 0; i < times; i++) {
            // Anything other than a cow or skeleton becomes a zombie.
            LivingEntity victim = type == EntityType.COW ? new Cow(EntityType.COW, mc.server.overworld())
                    : type == EntityType.SKELETON ? new Skeleton(EntityType.SKELETON, mc.server.overworld())
                    : new Zombie(EntityType.ZOMBIE, mc.server.overworld());
            var attack = mc.server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                    .get(DamageTypes.PLAYER_ATTACK).orElseThrow();
            // The player-attack damage source names the killer, which is how the death is
            // credited.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(attack, killer)));
        }
    }

    private void breakBlocks(int times, Block block, int age) {
        for (int i = 0; i < times; i++) {
            // Crops are built at the requested age so ripeness can be tested; other blocks use
            // their default state.
            var state = block instanceof CropBlock crop ? crop.getStateForAge(age) : block.defaultBlockState();
            NeoForge.EVENT_BUS.post(new BreakBlockEvent(mc.player, state));
        }
    }

    private void earn(String id) {
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(mc.player,
                mc.server.getAdvancements().get(Identifier.parse(id))));
    }

    @Test
    void killTenHostileMobsEarnsACombatPoint() {
        // After nine zombies the pool is expected at 1 and the tenth raises it to 2, so the point
        // comes exactly on the tenth hostile kill.
        kill(mc.player, 9, EntityType.ZOMBIE);
        assertEquals(1, points(mc.player, "combat"));
        kill(mc.player, 1, EntityType.SKELETON);
        assertEquals(2, points(mc.player, "combat"));
        // The action bar announces each gain.
        assertEquals("+1 Combat Points", mc.player.overlay.getLast().getString());
    }

    @Test
    void mineEightOresEarnsAMiningPoint() {
        breakBlocks(4, Blocks.IRON_ORE, 0);
        // Iron and deepslate diamond ores share one counter; their eight breaks add one point to
        // the 1 the pool held.
        breakBlocks(4, Blocks.DEEPSLATE_DIAMOND_ORE, 0);
        assertEquals(2, points(mc.player, "mining"));
    }

    @Test
    void harvestSixteenRipeCropsEarnsAFarmingPoint() {
        breakBlocks(15, Blocks.WHEAT, CropBlock.MAX_AGE);
        // The five wheat one age short of ripe are ignored, leaving the counter at 15.
        breakBlocks(5, Blocks.WHEAT, CropBlock.MAX_AGE - 1);
        assertEquals(0, points(mc.player, "farming"));
        // A ripe carrot is the sixteenth ripe crop whatever its kind.
        breakBlocks(1, Blocks.CARROTS, CropBlock.MAX_AGE);
        assertEquals(1, points(mc.player, "farming"));
    }

    @Test
    void craftCountsTheStackSize() {
        pool("crafting", RuleType.CRAFT, 4, "minecraft:iron_block");
        // Nine blocks crafted at once count 9 against a count of 4, giving 9 / 4 = 2 points.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(mc.player, new ItemStack(Items.IRON_BLOCK, 9)));
        assertEquals(2, points(mc.player, "crafting"));
    }

    @Test
    void smeltEightItemsEarnsASmeltingPoint() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(mc.player, new ItemStack(Items.IRON_INGOT, 5)));
        // 5 + 3 smelted items reach the eight.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(mc.player, new ItemStack(Items.GOLD_INGOT, 3)));
        assertEquals(1, points(mc.player, "smelting"));
    }

    @Test
    void fishCountsOncePerCatch() {
        for (int i = 0; i < 4; i++) {
            NonNullList<ItemStack> drops = NonNullList.create();
            drops.add(new ItemStack(Items.COD));
            drops.add(new ItemStack(Items.BONE));
            // Each catch holds two stacks but adds one, so the point arrives on the fourth catch
            // rather than the second.
            NeoForge.EVENT_BUS.post(new ItemFishedEvent(mc.player, drops));
            assertEquals(i == 3 ? 1 : 0, points(mc.player, "fishing"));
        }
    }

    @Test
    void walkHundredMetresEarnsARunningPoint() {
        // 9 999 units stay one short of the 10 000 that pay a point.
        PointTracker.movement(mc.player, 9_999);
        assertEquals(0, points(mc.player, "running"));
        PointTracker.movement(mc.player, 1);
        assertEquals(1, points(mc.player, "running"));
    }

    @Test
    void advancementWithoutTargetsNeedsADisplayListedIdsCountAsListed() {
        pool("any", RuleType.ADVANCEMENT, 1);
        pool("listed", RuleType.ADVANCEMENT, 1, "minecraft:recipes/root");
        // The target-less pool counts the two story advancements, which have a display, but not
        // recipes/root; the listed pool counts recipes/root only because it names it.
        earn("minecraft:story/mine_stone");
        earn("minecraft:story/smelt_iron");
        earn("minecraft:recipes/root");
        assertEquals(2, points(mc.player, "any"));
        assertEquals(1, points(mc.player, "listed"));
    }

    @Test
    void playtimeCountsEveryTwentyTicks() {
        pool("playtime", RuleType.PLAYTIME, 3);
        // A count of 3 at one step per 20 ticks needs 60 ticks.
        mc.tick(59);
        assertEquals(0, points(mc.player, "playtime"));
        mc.tick(1);
        assertEquals(1, points(mc.player, "playtime"));
    }

    @Test
    void counterCarriesOverAndLimitCapsTheAward() {
        PointPool running = AtlasServer.definition().pools.get("running");
        // Running now pays 3 points per threshold, capped at 4 in total.
        running.points = 3;
        running.limit = 4;
        // 15 000 units cross the 10 000 threshold once and keep 5 000 on the counter.
        PointTracker.movement(mc.player, 15_000);
        assertEquals(3, points(mc.player, "running"));
        // The 5 000 carried plus 5 000 more complete a second threshold; 3 + 3 = 6 is capped to 4.
        PointTracker.movement(mc.player, 5_000);
        assertEquals(4, points(mc.player, "running"));
        // Once the cap is reached, further thresholds pay nothing.
        PointTracker.movement(mc.player, 50_000);
        assertEquals(4, points(mc.player, "running"));
    }

    @Test
    void hostileOnlyIdsAndTagsSelectWhatCounts() {
        kill(mc.player, 10, EntityType.COW);
        assertEquals(1, points(mc.player, "combat"), "a cow is not hostile");
        // With hostile false the cow target counts; undead matches the skeleton by entity tag and
        // raw matches crafted items by item tag.
        pool("hunting", RuleType.KILL, 1, "minecraft:cow").hostile = false;
        pool("undead", RuleType.KILL, 1, "#minecraft:undead");
        pool("raw", RuleType.CRAFT, 1, "#c:raw_materials");
        kill(mc.player, 1, EntityType.COW);
        kill(mc.player, 1, EntityType.SKELETON);
        assertEquals(1, points(mc.player, "hunting"));
        assertEquals(1, points(mc.player, "undead"));
        // Eight stone breaks leave mining at 1, since stone is outside #c:ores.
        breakBlocks(8, Blocks.STONE, 0);
        assertEquals(1, points(mc.player, "mining"), "stone is not in #c:ores");
        // Two raw iron add 2 at a count of 1; the diamonds are not raw materials and add nothing.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(mc.player, new ItemStack(Items.RAW_IRON, 2)));
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(mc.player, new ItemStack(Items.DIAMOND, 5)));
        assertEquals(2, points(mc.player, "raw"));
    }

    @Test
    void creativeAndSpectatorCountOnlyWithTheConfigFakePlayersNever() throws IOException {
        mc.player.setGameMode(GameType.CREATIVE);
        kill(mc.player, 10, EntityType.ZOMBIE);
        mc.player.setGameMode(GameType.SPECTATOR);
        kill(mc.player, 10, EntityType.ZOMBIE);
        // By default kills in creative and spectator mode are ignored, leaving combat at 1.
        assertEquals(1, points(mc.player, "combat"));

        // With countCreativePlayers on, the same twenty kills add two points to the 1 carried over
        // from before the reboot.
        reboot("countCreativePlayers = true\n");
        mc.player.setGameMode(GameType.CREATIVE);
        kill(mc.player, 10, EntityType.ZOMBIE);
        mc.player.setGameMode(GameType.SPECTATOR);
        kill(mc.player, 10, EntityType.ZOMBIE);
        assertEquals(3, points(mc.player, "combat"));
        // Sixteen ripe wheat broken in spectator mode count as well once the setting is on.
        breakBlocks(16, Blocks.WHEAT, CropBlock.MAX_AGE);
        assertEquals(1, points(mc.player, "farming"));
        // A FakePlayer earns no points and its counter never moves, even with creative counting
        // enabled.
        FakePlayer fake = new FakePlayer(mc.server.overworld(), new GameProfile(UUID.randomUUID(), "[Miner]"));
        kill(fake, 10, EntityType.ZOMBIE);
        assertEquals(0, points(fake, "combat"));
        assertEquals(0, AtlasServer.progress(fake).counter("combat"));
    }

    @Test
    void noActionBarMessageWithoutNotifyPointGain() throws IOException {
        // With notifyPointGain off the points are still paid, but no overlay message is added.
        reboot("notifyPointGain = false\n");
        kill(mc.player, 10, EntityType.ZOMBIE);
        assertEquals(2, points(mc.player, "combat"));
        assertEquals(List.of(), mc.player.overlay);
    }
}
