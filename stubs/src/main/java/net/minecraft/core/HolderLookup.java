// Stand-in for Minecraft's HolderLookup: a HolderGetter over a registry; Provider gives the lookups of many registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider extends HolderGetter.Provider {
        @Override
        <T> HolderLookup<T> lookupOrThrow(ResourceKey<? extends Registry<T>> registry);
    }
}
