// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as fields of a compound tag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    DataResult<A> decode(DynamicOps<?> ops, CompoundTag map);

    DataResult<CompoundTag> encode(A value, DynamicOps<?> ops, CompoundTag map);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
