// Stand-in for Minecraft's SpawnEggItem: finds the `<entity>_spawn_egg` item of an entity type, when one is registered.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class SpawnEggItem {
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return BuiltInRegistries.ITEM.get(Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg"))
                .map(h -> h);
    }
}
