/*
 * Rewards harvesting crops that are fully grown. Each mature harvest by a real player counts
 * toward harvest point pools. Players who are not in creative or spectator mode also gain
 * experience scaled by their harvest-experience attribute.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class HarvestRewards {
    private HarvestRewards() {}

    /**
     * Crops use their own max age; nether wart needs age 3, cocoa and sweet berry bushes age 2.
     * Every other block counts as not mature.
     */
    public static boolean mature(BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
        if (state.getBlock() instanceof NetherWartBlock) return state.getValue(NetherWartBlock.AGE) >= 3;
        if (state.getBlock() instanceof CocoaBlock) return state.getValue(CocoaBlock.AGE) >= 2;
        return state.getBlock() instanceof SweetBerryBushBlock && state.getValue(SweetBerryBushBlock.AGE) >= 2;
    }

    public static void harvest(ServerPlayer player, BlockState state) {
        // Fake players and immature plants get nothing at all.
        if (player instanceof FakePlayer || !mature(state)) return;
        PointTracker.harvest(player, state);
        // Points are counted before this check, so creative and spectator players can still earn
        // points when PointTracker allows it, but never experience.
        if (player.isCreative() || player.isSpectator()) return;

        double amount = SkillAttributes.value(player, SkillAttributes.HARVEST_EXPERIENCE);
        if (amount > 0.0) {
            // roll turns a possibly fractional attribute value into whole experience points using
            // the player's random source.
            int experience = SkillAttributes.roll(amount, player.getRandom());
            player.giveExperiencePoints(experience);
            SkillAtlas.LOGGER.debug("Crop harvest experience for {}: {} points",
                    player.getGameProfile().name(), experience);
        }
    }
}
