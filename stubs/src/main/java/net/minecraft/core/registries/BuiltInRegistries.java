// Stand-in for Minecraft's BuiltInRegistries: the static registries, filled with the vanilla content on first use.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only five registries exist here; Minecraft's class holds one for every built-in registry, and
 * they are filled during bootstrap rather than by loading content classes.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = register(new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air")));
    public static final Registry<Item> ITEM = register(new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air")));
    public static final Registry<Attribute> ATTRIBUTE = register(new Registry<>(Registries.ATTRIBUTE));
    public static final Registry<MobEffect> MOB_EFFECT = register(new Registry<>(Registries.MOB_EFFECT));
    public static final Registry<EntityType<?>> ENTITY_TYPE = register(new Registry<>(Registries.ENTITY_TYPE));

    static {
        // Touch the content classes so that a lookup by id finds them even if nothing else loaded them yet.
        touch(Blocks.AIR, Items.AIR, MobEffects.SPEED, EntityType.PLAYER, Attributes.MAX_HEALTH);
    }

    private static <T> Registry<T> register(Registry<T> registry) {
        REGISTRY.register(registry.key().identifier(), registry);
        return registry;
    }

    private static void touch(Object... content) {
    }
}
