// Stand-in for Minecraft's CompoundTag: named NBT values; toString() prints SNBT that TagParser reads back.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

public final class CompoundTag implements Tag {
    /**
     * The ops argument is ignored and the tag passes through as is; Minecraft's codec converts
     * through the given ops, so it works for JSON too.
     */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, CompoundTag value) {
            return DataResult.success(value);
        }

        @Override
        public DataResult<CompoundTag> decodeTag(DynamicOps<?> ops, Tag tag) {
            return tag instanceof CompoundTag compound
                    ? DataResult.success(compound)
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    };

    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Keys keep insertion order here, so keySet, toString and encoding follow it; Minecraft's
     * compound uses a HashMap with no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag put(String key, Tag value) {
        return tags.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, new LongTag(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag number ? Optional.of(number.number()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public int getIntOr(String key, int defaultValue) {
        return getInt(key).orElse(defaultValue);
    }

    public long getLongOr(String key, long defaultValue) {
        return number(key).map(Number::longValue).orElse(defaultValue);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag string ? Optional.of(string.value()) : Optional.empty();
    }

    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag array ? Optional.of(array.getAsIntArray()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) {
                out.append(',');
            }
            first = false;
            String key = entry.getKey();
            out.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
