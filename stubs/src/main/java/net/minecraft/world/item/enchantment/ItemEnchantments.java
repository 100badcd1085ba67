// Stand-in for Minecraft's ItemEnchantments: the enchantment levels on a stack, keyed by enchantment id.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /**
     * Keyed by identifier here, unlike Minecraft, which keys by holder. A holder with no key reads
     * as level 0, and set and upgrade throw for it.
     */
    private final Map<Identifier, Integer> levels;

    ItemEnchantments(Map<Identifier, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    static Identifier id(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().map(ResourceKey::identifier)
                .orElseThrow(() -> new IllegalArgumentException("Unregistered enchantment " + enchantment));
    }

    Map<Identifier, Integer> levels() {
        return levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().map(key -> levels.getOrDefault(key.identifier(), 0)).orElse(0);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    public static class Mutable {
        private final Map<Identifier, Integer> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(id(enchantment));
            } else {
                levels.put(id(enchantment), Math.min(level, 255));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                levels.merge(id(enchantment), Math.min(level, 255), Math::max);
            }
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }
}
