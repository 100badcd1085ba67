// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return tag.getIntOr(key, defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return tag.getDoubleOr(key, defaultValue);
    }
}
