/*
 * Hooks into ServerPlayer.awardStat after it returns. When the stat is one of six custom distance
 * stats, the awarded amount is passed to PointTracker.movement so the player's travel earns
 * movement points.
 */
package com.hp.skillatlas.mixin;

import com.hp.skillatlas.server.PointTracker;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class MovementStatsMixin {
    /**
     * Walking, sprinting, crouching, swimming, walking under water and walking on water; each
     * counts distance in centimetres.
     */
    @Unique
    private static final Set<Identifier> skillAtlas$movementStats = Set.of(
            Stats.WALK_ONE_CM, Stats.SPRINT_ONE_CM, Stats.CROUCH_ONE_CM,
            Stats.SWIM_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM, Stats.WALK_ON_WATER_ONE_CM);

    @Inject(method = "awardStat(Lnet/minecraft/stats/Stat;I)V", at = @At("RETURN"))
    private void skillAtlas$movement(Stat<?> stat, int amount, CallbackInfo ci) {
        // The type check comes first, so only custom stats, whose values are identifiers, are
        // looked up in the set.
        if (stat.getType() == Stats.CUSTOM && skillAtlas$movementStats.contains(stat.getValue())) {
            PointTracker.movement((ServerPlayer) (Object) this, amount);
        }
    }
}
