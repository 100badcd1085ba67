// Stand-in for Minecraft's DataComponentPatch: the components set on a stack, as component id -> NBT value.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, DataComponentPatch value) {
            CompoundTag tag = new CompoundTag();
            value.components.forEach((id, component) -> tag.put(id.toString(), component.copy()));
            return DataResult.success(tag);
        }

        @Override
        public DataResult<DataComponentPatch> decodeTag(DynamicOps<?> ops, Tag tag) {
            if (!(tag instanceof CompoundTag compound)) {
                return DataResult.error(() -> "Not a compound: " + tag);
            }
            // Any well-formed id is accepted, with its tag kept as raw NBT and the ops ignored;
            // Minecraft's codec decodes only registered component types, each through its own
            // codec, and reads a key starting with '!' as a removal.
            Map<Identifier, Tag> components = new LinkedHashMap<>();
            for (String key : compound.keySet()) {
                Identifier id = Identifier.tryParse(key);
                if (id == null) {
                    return DataResult.error(() -> "Invalid component id: " + key);
                }
                components.put(id, compound.get(key).copy());
            }
            return DataResult.success(of(components));
        }
    };

    private final Map<Identifier, Tag> components;

    private DataComponentPatch(Map<Identifier, Tag> components) {
        this.components = components;
    }

    public static DataComponentPatch of(Map<Identifier, Tag> components) {
        return components.isEmpty() ? EMPTY
                : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(components)));
    }

    public Map<Identifier, Tag> components() {
        return components;
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }
}
