/*
 * Adds farming bonuses when a real survival server player harvests a mature crop, provided block
 * drops are enabled and the level is not restoring block snapshots. The harvest-yield attribute
 * adds extra copies of non-seed drops. The replanting attribute resets the crop to age 0 and
 * consumes one seed taken from the drops, the inventory or the offhand. The berries path hands
 * each stack to a dropper callback and applies only the yield bonus.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class FarmingBonuses {
    private FarmingBonuses() {
    }

    /**
     * Fake players, creative and spectator players, and immature blocks get no bonus.
     */
    private static boolean eligible(Player player, BlockState state) {
        return player instanceof ServerPlayer
                && !(player instanceof FakePlayer)
                && !player.isCreative()
                && !player.isSpectator()
                && HarvestRewards.mature(state);
    }

    public static List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos, Entity harvester,
                                        List<ItemStack> drops) {
        if (!(harvester instanceof ServerPlayer player)
                || !eligible(player, state)
                || !level.getGameRules().get(GameRules.BLOCK_DROPS)
                || level.restoringBlockSnapshots) {
            return drops;
        }

        double harvestYield = SkillAttributes.value(player, SkillAttributes.HARVEST_YIELD);
        boolean replant = SkillAttributes.value(player, SkillAttributes.CROP_REPLANTING) > 0.0;
        // With both attributes off, the original list is returned untouched.
        if (harvestYield <= 0.0 && !replant) {
            return drops;
        }

        // Only the harvesting player's attributes decide the extra output.
        List<ItemStack> mutable = new ArrayList<>(drops);
        increaseYield(player, mutable, harvestYield);
        if (replant) {
            replant(player, state, level, pos, mutable);
        }
        return mutable;
    }

    private static void increaseYield(ServerPlayer player, List<ItemStack> drops, double harvestYield) {
        if (harvestYield <= 0.0) {
            return;
        }

        List<ItemStack> additions = new ArrayList<>();
        for (ItemStack drop : drops) {
            if (drop.isEmpty() || drop.is(Tags.Items.SEEDS)) {
                continue;
            }

            // One roll per stack; the bonus is split into stacks no larger than the max stack size.
            int extra = SkillAttributes.roll(
                    drop.getCount() * harvestYield / 100.0,
                    player.getRandom()
            );
            while (extra > 0) {
                ItemStack addition = drop.copy();
                // The max(1, ...) keeps each piece at least 1, so the loop always shrinks extra
                // and ends even if the max stack size were 0.
                int addedCount = Math.min(extra, Math.max(1, addition.getMaxStackSize()));
                addition.setCount(addedCount);
                additions.add(addition);
                extra -= addedCount;
            }
        }
        // Additions are gathered separately because adding to drops while iterating over it would
        // throw ConcurrentModificationException.
        drops.addAll(additions);
    }

    private static void replant(ServerPlayer player, BlockState state, ServerLevel level, BlockPos pos,
                                List<ItemStack> drops) {
        BlockState replantedState;
        // Only these four block kinds can be replanted; any other block returns without change.
        if (state.getBlock() instanceof CropBlock crop) {
            replantedState = crop.getStateForAge(0);
        } else if (state.getBlock() instanceof NetherWartBlock) {
            replantedState = state.setValue(NetherWartBlock.AGE, 0);
        } else if (state.getBlock() instanceof CocoaBlock) {
            replantedState = state.setValue(CocoaBlock.AGE, 0);
        } else if (state.getBlock() instanceof SweetBerryBushBlock) {
            replantedState = state.setValue(SweetBerryBushBlock.AGE, 0);
        } else {
            return;
        }

        // Replanting happens only when the broken position is now air and the age-0 state can
        // survive there.
        if (!level.getBlockState(pos).isAir() || !replantedState.canSurvive(level, pos)) {
            return;
        }

        // The block's clone item is the seed; one matching item is consumed.
        ItemStack seed = state.getCloneItemStack(level, pos, false);
        if (seed.isEmpty()) {
            return;
        }

        // Look for the seed in the drops first, then in the player's inventory and offhand.
        List<ItemStack> candidates = new ArrayList<>(drops);
        candidates.addAll(player.getInventory().getNonEquipmentItems());
        candidates.add(player.getOffhandItem());
        for (ItemStack candidate : candidates) {
            if (candidate.isEmpty() || !candidate.is(seed.getItem())) {
                continue;
            }

            // The seed is consumed only if the block was placed. The search stops after the first
            // matching stack either way.
            if (level.setBlock(pos, replantedState, Block.UPDATE_ALL)) {
                candidate.shrink(1);
                player.getInventory().setChanged();
                SkillAtlas.LOGGER.debug("Crop replanted: player={}, position={}, block={}",
                        player.getScoreboardName(), pos, replantedState);
            }
            return;
        }
    }

    public static void berries(BlockState state, ServerLevel level, BlockPos pos, Player player, ItemStack drop,
                               BiConsumer<ServerLevel, ItemStack> dropper) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || !eligible(player, state)
                || !level.getGameRules().get(GameRules.BLOCK_DROPS)
                || level.restoringBlockSnapshots) {
            dropper.accept(level, drop);
            return;
        }

        List<ItemStack> drops = new ArrayList<>();
        drops.add(drop);
        // No replanting is done on this path; the original drop and any extras all go through the
        // dropper.
        increaseYield(serverPlayer, drops, SkillAttributes.value(player, SkillAttributes.HARVEST_YIELD));
        // Drops the original stack together with any extra stacks.
        for (ItemStack produced : drops) {
            dropper.accept(level, produced);
        }
    }
}
