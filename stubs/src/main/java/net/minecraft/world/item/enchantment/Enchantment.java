// Stand-in for Minecraft's Enchantment: an enchantment's name and maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(Component description, int maxLevel) {
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * No curse colouring here, unlike Minecraft, which styles curse names red.
     */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
