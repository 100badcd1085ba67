// Stand-in for NeoForge's EnchantedEntityLootEvent: the level of an enchantment used for an entity's loot, which listeners may change.
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.Event;

public class EnchantedEntityLootEvent extends Event {
    private final DamageSource damageSource;
    private final Holder<Enchantment> enchantment;
    private int enchantmentLevel;

    public EnchantedEntityLootEvent(DamageSource damageSource, Holder<Enchantment> enchantment, int enchantmentLevel) {
        this.damageSource = damageSource;
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public Holder<Enchantment> getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public void setEnchantmentLevel(int enchantmentLevel) {
        this.enchantmentLevel = enchantmentLevel;
    }
}
