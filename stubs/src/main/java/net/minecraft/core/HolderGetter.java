// Stand-in for Minecraft's HolderGetter: finds registry entries by key; Provider finds the getter of a registry.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface Provider {
        <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<T>> registry);
    }
}
