/*
 * Hooks the sweet berry bush's empty-hand use on the server side. The first hook wraps the
 * loot-table drop call so that each dropped stack passes through FarmingBonuses.berries, together
 * with the bush state, position and player. The second hook runs when useWithoutItem returns and
 * grants HarvestRewards only when a server player actually picked an older bush down to age 1.
 */
package com.hp.skillatlas.mixin;

import com.hp.skillatlas.server.FarmingBonuses;
import com.hp.skillatlas.server.HarvestRewards;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SweetBerryBushBlock.class)
public abstract class BerryHarvestMixin {
    /**
     * The trailing parameters after original are the arguments of useWithoutItem itself, captured
     * by WrapOperation; pos and player for the bonus come from them.
     */
    @WrapOperation(method = "useWithoutItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;dropFromBlockInteractLootTable(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/item/ItemInstance;Lnet/minecraft/world/entity/Entity;Ljava/util/function/BiConsumer;)Z"))
    private boolean skillAtlas$berryYield(ServerLevel level, ResourceKey<LootTable> table, BlockState state, BlockEntity blockEntity, ItemInstance tool, Entity entity, BiConsumer<ServerLevel, ItemStack> drop, Operation<Boolean> original, BlockState usedState, Level usedLevel, BlockPos pos, Player player, BlockHitResult hit) {
        // The drop call still runs with its own arguments except the consumer. Each stack now goes
        // to FarmingBonuses.berries, which receives the real consumer drop and decides what
        // reaches it.
        return original.call(level, table, state, blockEntity, tool, entity, (BiConsumer<ServerLevel, ItemStack>) (dropLevel, stack) -> FarmingBonuses.berries(state, dropLevel, pos, player, stack, drop));
    }

    @Inject(method = "useWithoutItem", at = @At("RETURN"))
    private void skillAtlas$harvest(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // Requires a consumed interaction, a pre-use age above 1, and the same block still at pos
        // with age 1 afterwards. For example, picking an age 3 bush that drops to age 1 rewards
        // the player, while an age 1 bush or a replaced block does not.
        if (player instanceof ServerPlayer serverPlayer
                && cir.getReturnValue().consumesAction()
                && state.getValue(SweetBerryBushBlock.AGE) > 1
                && level.getBlockState(pos).is(state.getBlock())
                && level.getBlockState(pos).getValue(SweetBerryBushBlock.AGE) == 1) {
            HarvestRewards.harvest(serverPlayer, state);
        }
    }
}
