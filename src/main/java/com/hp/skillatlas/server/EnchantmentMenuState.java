/*
 * Extends the enchanting menu with per-tier enchantment options and a stored preview tag for
 * EnchantingPreviews.
 */
package com.hp.skillatlas.server;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public interface EnchantmentMenuState {
    List<EnchantmentInstance> skillAtlas$options(ItemStack item, int tier, int level);

    CompoundTag skillAtlas$preview();

    void skillAtlas$preview(CompoundTag preview);
}
