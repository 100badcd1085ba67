// Stand-in for Minecraft's RegistryOps: DynamicOps that also carry the registries codecs may look entries up in.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Ignores the provider, while Minecraft's keeps it for lookups.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider provider) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public Tag toTag(T value) {
        return delegate.toTag(value);
    }

    @Override
    public T fromTag(Tag tag) {
        return delegate.fromTag(tag);
    }
}
