// Stand-in for Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    public TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(encoded -> tag.put(key, encoded));
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }
}
