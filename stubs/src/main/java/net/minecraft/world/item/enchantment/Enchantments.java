// Stand-in for Minecraft's Enchantments: keys of a few enchantments, and a bootstrap that registers them.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path));
    }

    /**
     * Registers only these four, with their vanilla maximum levels. Minecraft's bootstrap defines
     * every enchantment with costs, slots and effects.
     */
    public static void bootstrap(Registry<Enchantment> registry) {
        register(registry, FORTUNE, 3);
        register(registry, LOOTING, 3);
        register(registry, SHARPNESS, 5);
        register(registry, SILK_TOUCH, 1);
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel) {
        Identifier id = key.identifier();
        registry.register(id, new Enchantment(
                Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()), maxLevel));
    }
}
