// Stand-in for Minecraft's Registry: ids mapped to values, one canonical Holder.Reference per value, and tag members.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is never frozen here; Minecraft's registries refuse new entries once they are
     * frozen.
     */
    public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key + ": " + id);
        }
        ResourceKey<T> entryKey = ResourceKey.create(key, id);
        Holder.Reference<T> reference = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, reference);
        byValue.put(value, reference);
        entries.put(entryKey, value);
        return reference;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> reference = id == null ? null : byId.get(id);
        if (reference == null) {
            reference = defaultId == null ? null : byId.get(defaultId);
        }
        return reference == null ? null : reference.value();
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        // With a default id set, an unregistered value still gives null here; Minecraft's
        // defaulted registry gives the default id.
        return reference == null ? null : reference.key().identifier();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.identifier()) ? get(entryKey.identifier()) : Optional.empty();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableMap(entries).entrySet();
    }

    public Stream<HolderSet.Named<T>> getTags() {
        return tags.values().stream();
    }

    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... values) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (T value : values) {
            Holder.Reference<T> reference = byValue.get(value);
            if (reference == null) {
                throw new IllegalStateException("Cannot tag unregistered value " + value + " with " + tag.location());
            }
            set.add(reference);
        }
    }

    boolean isInTag(TagKey<T> tag, Holder<T> holder) {
        HolderSet.Named<T> set = tags.get(tag);
        return set != null && set.contains(holder);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(entries.values()).iterator();
    }
}
