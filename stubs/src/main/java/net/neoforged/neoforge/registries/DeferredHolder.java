// Stand-in for NeoForge's DeferredHolder: a holder for a registry entry that is bound once the entry is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Unlike NeoForge's, which finds its entry in the registry itself, this holder is bound only by
 * its DeferredRegister on RegisterEvent.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> reference;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(Holder.Reference<R> reference) {
        this.reference = reference;
    }

    private Holder.Reference<R> reference() {
        if (reference == null) {
            throw new IllegalStateException("Registry entry not present: " + key);
        }
        return reference;
    }

    @Override
    public R value() {
        return reference().value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return reference().is(tag);
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return other == key;
    }
}
