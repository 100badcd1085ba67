// Stand-in for DataFixerUpper's Codec: encodes values to NBT tags and decodes them back, through DynamicOps.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    DataResult<Tag> encodeTag(DynamicOps<?> ops, A value);

    DataResult<A> decodeTag(DynamicOps<?> ops, Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // Every format passes through an NBT tag in this stub; DataFixerUpper encodes straight to
        // the ops' own type.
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
}
