// Stand-in for Minecraft's RegistryAccess: the registries of a world, looked up by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * Here a concrete class over a fixed map, with Frozen a subclass; in Minecraft both RegistryAccess
 * and RegistryAccess.Frozen are interfaces.
 */
public class RegistryAccess implements HolderLookup.Provider {
    public static final Frozen EMPTY = new Frozen(Map.of());

    private final Map<ResourceKey<?>, Registry<?>> registries;

    protected RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = Map.copyOf(registries);
    }

    public static Frozen of(Registry<?>... registries) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> registry : registries) {
            map.put(registry.key(), registry);
        }
        return new Frozen(map);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    public static class Frozen extends RegistryAccess {
        protected Frozen(Map<ResourceKey<?>, Registry<?>> registries) {
            super(registries);
        }
    }
}
