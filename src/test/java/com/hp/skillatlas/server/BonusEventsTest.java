/*
 * Grants skill nodes by command, then posts game events straight onto the NeoForge bus and reads
 * back what the mod's listeners made of them. The events cover healing, kill experience, looting
 * level, break speed, ore experience, crop and berry drops, jump velocity and fall damage. Each
 * test starts from a new boot, so granted nodes never leak between tests. Block drops are built by
 * hand at a fixed position that is already air, which lets the replanting tests see whether a crop
 * was put back there. Random rolls are pinned by reseeding the player's random source first.
 */
package com.hp.skillatlas.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.EnchantedEntityLootEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BonusEventsTest {
    /**
     * The broken block's position; the farmland tests place one block below it is the soil for
     * replanted wheat.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @TempDir
    Path run;
    StandInLauncher mc;
    ServerLevel level;

    @BeforeEach
    void boot() {
        mc = StandInLauncher.boot(run, "Dev");
        // Every entity and block the tests create lives in the player's own level.
        level = mc.player.level();
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    private void grant(String node) {
        // The node text is appended to the command unchanged, so a trailing number, as in "haste
        // 3", becomes the grant's level argument.
        mc.command("/skillatlas grant Dev " + node);
    }

    private <T> Holder<T> holder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> key) {
        // Looks up a registry entry by key in the running server and fails the test if it is
        // absent.
        return mc.server.registryAccess().lookupOrThrow(registry).get(key).orElseThrow();
    }

    /**
     * Posts a looting roll for a player attack at the given base level and returns the level the
     * listeners leave.
     */
    private int looting(int level) {
        return NeoForge.EVENT_BUS.post(new EnchantedEntityLootEvent(new DamageSource(
                holder(Registries.DAMAGE_TYPE, DamageTypes.PLAYER_ATTACK), mc.player),
                holder(Registries.ENCHANTMENT, Enchantments.LOOTING), level)).getEnchantmentLevel();
    }

    /**
     * Builds damage of the given type with no attacker, taken by the player, and returns the
     * amount after the listeners.
     */
    private float damage(ResourceKey<DamageType> type, float amount) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(mc.player,
                new DamageSource(holder(Registries.DAMAGE_TYPE, type)), amount)).getAmount();
    }

    // Posts the drops of a block the player broke at POS (already air) and returns the event after the listeners.
    private BlockDropsEvent drops(BlockState state, int experience, ItemStack... stacks) {
        // Each stack becomes an item entity at the block's centre, where the game would drop it.
        List<ItemEntity> items = new ArrayList<>();
        for (ItemStack stack : stacks) {
            items.add(new ItemEntity(level, 0.5, 64.5, 0.5, stack));
        }
        return NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, POS, state, items, mc.player, experience));
    }

    private static List<String> items(BlockDropsEvent event) {
        // ItemStack.toString gives "count id", for example "10 minecraft:wheat", which is the form
        // the assertions compare.
        return event.getDrops().stream().map(e -> e.getItem().toString()).toList();
    }

    @Test
    void healingKillExperienceAndLooting() {
        grant("healing_4");
        grant("experience_4");
        grant("looting_4");
        grant("looting_9");
        grant("looting_11");
        // 5 healing becomes 5.5, so healing_4 adds 10 %.
        assertEquals(5.5f, NeoForge.EVENT_BUS.post(new LivingHealEvent(mc.player, 5)).getAmount(), 1e-5);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        // 20 experience from a zombie killed by the player becomes 24, a 20 % bonus; with no
        // killing player the drop stays at 20.
        assertEquals(24, NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(zombie, mc.player, 20)).getDroppedExperience());
        assertEquals(20, NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(zombie, null, 20)).getDroppedExperience());
        // The extra levels sum to exactly 2.0, so 1 + 2 gives 3 with no fraction left to roll.
        assertEquals(3, looting(1), "0.5 + 0.75 + 0.75 extra levels");
        Holder<Enchantment> sharpness = holder(Registries.ENCHANTMENT, Enchantments.SHARPNESS);
        DamageSource source = new DamageSource(holder(Registries.DAMAGE_TYPE, DamageTypes.PLAYER_ATTACK), mc.player);
        // Sharpness comes out unchanged even on a player attack, so only looting is raised.
        assertEquals(1, NeoForge.EVENT_BUS.post(new EnchantedEntityLootEvent(source, sharpness, 1)).getEnchantmentLevel());
    }

    @Test
    void lootingRollsTheFractionalPart() {
        // The first roll of seed 1234 is 0.6466: below 0.75, not below 0.5.
        grant("looting_9");
        mc.player.getRandom().setSeed(1234);
        // Base 1 plus 0.75 extra: the whole part stays 1, and the roll of 0.6466 falls below 0.75,
        // giving 2.
        assertEquals(2, looting(1));
        mc.command("/skillatlas reset Dev looting_9");
        // After the reset only the 0.5 node is held; the same roll is not below 0.5, so the level
        // stays 1.
        grant("looting_4");
        // Reseeding makes this roll equal the first one.
        mc.player.getRandom().setSeed(1234);
        assertEquals(1, looting(1));
    }

    @Test
    void miningSpeedAndOreExperience() {
        grant("haste 3");
        grant("mining_experience 2");
        // Break speed 2 becomes 2.6, a 30 % rise at haste level 3.
        assertEquals(2.6f, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(mc.player, 2)).getNewSpeed(), 1e-5);
        // 5 × 1.4 = 7 for an ore block.
        assertEquals(7, drops(Blocks.IRON_ORE.defaultBlockState(), 5).getDroppedExperience(), "+40 %");
        assertEquals(5, drops(Blocks.STONE.defaultBlockState(), 5).getDroppedExperience(), "not an ore");
        // Switching to creative withholds the ore bonus.
        mc.player.setGameMode(GameType.CREATIVE);
        assertEquals(5, drops(Blocks.IRON_ORE.defaultBlockState(), 5).getDroppedExperience(), "creative");
    }

    @Test
    void harvestYieldAndReplantingOnMatureCrops() {
        grant("harvest_yield");
        grant("crop_replanting");
        // Farmland one block below POS gives replanted wheat soil to stand on.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.FARMLAND.defaultBlockState(), 3);
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        // Age 6 is below wheat's last age of 7, so neither the yield bonus nor replanting applies,
        // and the block stays air.
        BlockDropsEvent young = drops(wheat.getStateForAge(6), 0, new ItemStack(Items.WHEAT, 10), new ItemStack(Items.WHEAT_SEEDS, 2));
        assertEquals(List.of("10 minecraft:wheat", "2 minecraft:wheat_seeds"), items(young));
        assertEquals(Blocks.AIR, level.getBlockState(POS).getBlock());

        // Ripe wheat: 30 % of 10 adds a separate stack of 3 wheat, and the single seed drop is
        // used to replant, so no seed stack remains.
        BlockDropsEvent ripe = drops(wheat.getStateForAge(7), 0, new ItemStack(Items.WHEAT, 10), new ItemStack(Items.WHEAT_SEEDS, 1));
        assertEquals(List.of("10 minecraft:wheat", "3 minecraft:wheat"), items(ripe), "30 % more, the seed replanted");
        assertEquals(Blocks.WHEAT, level.getBlockState(POS).getBlock());
        // The replanted crop starts over at age 0.
        assertEquals(0, level.getBlockState(POS).getValue(CropBlock.AGE));
    }

    @Test
    void replantingTakesASeedFromTheInventory() {
        grant("crop_replanting");
        level.setBlock(new BlockPos(0, 63, 0), Blocks.FARMLAND.defaultBlockState(), 3);
        // With no seed among the drops, the seed is taken from the inventory, so the 4 seeds in
        // the first slot become 3.
        mc.player.getInventory().add(new ItemStack(Items.WHEAT_SEEDS, 4));
        BlockDropsEvent event = drops(((CropBlock) Blocks.WHEAT).getStateForAge(7), 0, new ItemStack(Items.WHEAT, 1));
        assertEquals(List.of("1 minecraft:wheat"), items(event));
        assertEquals(Blocks.WHEAT, level.getBlockState(POS).getBlock());
        assertEquals(3, mc.player.getInventory().getItem(0).getCount());
    }

    @Test
    void berryPickingYieldAndExperience() {
        grant("harvest_yield");
        grant("harvest_experience_1");
        grant("harvest_experience_2");
        // The ripe bush is at age 3; the age-1 bush below gets neither extra berries nor
        // experience.
        BlockState ripe = Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3);
        BlockState young = Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 1);
        // As BerryHarvestMixin does: each dropped stack passes through berries, then the harvest is rewarded.
        List<String> dropped = new ArrayList<>();
        // The callback records each stack the bonus drops, so the 3 extra berries (30 % of 10)
        // appear as a second stack.
        FarmingBonuses.berries(ripe, level, POS, mc.player, new ItemStack(Items.SWEET_BERRIES, 10), (l, s) -> dropped.add(s.toString()));
        HarvestRewards.harvest(mc.player, ripe);
        assertEquals(List.of("10 minecraft:sweet_berries", "3 minecraft:sweet_berries"), dropped);
        // The two harvest experience nodes together give 2 experience for the ripe bush.
        assertEquals(2, mc.player.totalExperience);
        dropped.clear();
        FarmingBonuses.berries(young, level, POS, mc.player, new ItemStack(Items.SWEET_BERRIES, 10), (l, s) -> dropped.add(s.toString()));
        HarvestRewards.harvest(mc.player, young);
        assertEquals(List.of("10 minecraft:sweet_berries"), dropped);
        // Still 2, because the young bush added no experience.
        assertEquals(2, mc.player.totalExperience);
    }

    @Test
    void jumpHeightAndFallDamage() {
        grant("jump_height_1");
        grant("light_landing");
        // 0.42 is the standard upward velocity of a jump.
        mc.player.setDeltaMovement(0, 0.42, 0);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(mc.player));
        // The listener raises the velocity so that the simulated peak is 0.2 blocks higher than a
        // plain jump's.
        assertEquals(0.2, apex(mc.player.getDeltaMovement().y) - apex(0.42), 1e-6, "jumps 0.2 blocks higher");
        mc.player.setDeltaMovement(0, 0.42, 0);
        // In water the jump bonus is skipped and the velocity stays at 0.42.
        mc.player.inWater = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(mc.player));
        assertEquals(0.42, mc.player.getDeltaMovement().y, 1e-9, "not in water");
        assertEquals(6f, damage(DamageTypes.FALL, 10), 1e-5, "-40 %");
        // Only fall damage is reduced; generic damage of 10 stays 10.
        assertEquals(10f, damage(DamageTypes.GENERIC, 10), 1e-5);
    }

    // Highest point of a jump under vanilla gravity (0.08) and drag (0.98) per tick.
    private static double apex(double velocity) {
        // Adds each tick's velocity to the height, then applies gravity before drag; for example
        // 0.42 rises 0.42, then (0.42 - 0.08) × 0.98 ≈ 0.333, and so on until the velocity is no
        // longer positive.
        double y = 0;
        while (velocity > 0) {
            y += velocity;
            velocity = (velocity - 0.08) * 0.98f;
        }
        return y;
    }
}
