// Stand-in for DataFixerUpper's Codec: encodes values to NBT tags and decodes them back, through DynamicOps.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override
        public DataResult<Tag> encodeTag(DynamicOps<?> ops, Integer value) {
            return DataResult.success(IntTag.valueOf(value));
        }

        @Override
        public DataResult<Integer> decodeTag(DynamicOps<?> ops, Tag tag) {
            return tag instanceof NumericTag number
                    ? DataResult.success(number.number().intValue())
                    : DataResult.error(() -> "Not a number: " + tag);
        }
    };

    DataResult<Tag> encodeTag(DynamicOps<?> ops, A value);

    DataResult<A> decodeTag(DynamicOps<?> ops, Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return encodeTag(ops, value).map(ops::fromTag);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        Tag tag = ops.toTag(input);
        if (tag == null) {
            return DataResult.error(() -> "No value to decode");
        }
        return decodeTag(ops, tag);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<Tag> encodeTag(DynamicOps<?> ops, S value) {
                return self.encodeTag(ops, from.apply(value));
            }

            @Override
            public DataResult<S> decodeTag(DynamicOps<?> ops, Tag tag) {
                return self.decodeTag(ops, tag).map(to);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(DynamicOps<?> ops, CompoundTag map) {
                Tag tag = map.get(name);
                return tag == null ? DataResult.error(() -> "No key " + name) : self.decodeTag(ops, tag);
            }

            @Override
            public DataResult<CompoundTag> encode(A value, DynamicOps<?> ops, CompoundTag map) {
                return self.encodeTag(ops, value).map(tag -> {
                    map.put(name, tag);
                    return map;
                });
            }
        };
    }
}
