/*
 * A global loot modifier that can add one mineral item to stone's drops when a player with the
 * stone mineral chance attribute breaks it. It returns the loot unchanged while FortuneModifier
 * reports a reroll, for other blocks or tables, for breakers that are not a server player or are
 * in creative or spectator mode, and when the chance roll fails. CODEC carries only the base
 * conditions and priority, so a data file can configure nothing else.
 */
package com.hp.skillatlas.server;

import com.hp.skillatlas.SkillAtlas;
import com.hp.skillatlas.SkillAttributes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class StoneMineralsModifier extends LootModifier {

    public static final MapCodec<StoneMineralsModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .apply(instance, StoneMineralsModifier::new));

    public StoneMineralsModifier(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext ctx) {
        // A reroll pass gets no bonus, so rerolled loot cannot gain an extra mineral.
        if (FortuneModifier.isRerolling()) {
            return loot;
        }
        // The block state alone is not enough: the queried table id must also equal stone's own
        // table, so other tables run with a stone state are left alone.
        BlockState state = ctx.getOptionalParameter(LootContextParams.BLOCK_STATE);
        // Only apply to the stone block's own loot table
        if (state == null || !state.is(Blocks.STONE)
                || state.getBlock().getLootTable().map(ResourceKey::identifier)
                        .filter(ctx.getQueriedLootTableId()::equals).isEmpty()) {
            return loot;
        }
        if (!(ctx.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof ServerPlayer player)
                || player.getAbilities().instabuild || player.isSpectator()) {
            return loot;
        }

        double chance = SkillAttributes.value(player, SkillAttributes.STONE_MINERAL_CHANCE);
        // The chance is a percentage: 5 passes when nextDouble() < 0.05, and 100 or more always
        // passes.
        if (chance <= 0 || player.getRandom().nextDouble() >= chance / 100) {
            return loot;
        }

        // Weighted pick out of 20: 0–9 gives 3 coal (50%), 10–14 an iron ingot (25%), 15–17 a gold
        // ingot (15%) and 18–19 a diamond (10%).
        int roll = player.getRandom().nextInt(20);
        ItemStack reward;
        if (roll < 10) {
            reward = new ItemStack(Items.COAL, 3);
        } else if (roll < 15) {
            reward = new ItemStack(Items.IRON_INGOT);
        } else if (roll < 18) {
            reward = new ItemStack(Items.GOLD_INGOT);
        } else {
            reward = new ItemStack(Items.DIAMOND);
        }
        loot.add(reward);
        SkillAtlas.LOGGER.debug("Stone mineral bonus for {} at {}: {}, priority={}, stacks={}",
                player.getGameProfile().name(), ctx.getOptionalParameter(LootContextParams.ORIGIN),
                reward, priority(), loot.size());
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
