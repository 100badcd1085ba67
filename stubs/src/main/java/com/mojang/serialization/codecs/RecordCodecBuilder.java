// Stand-in for DataFixerUpper's RecordCodecBuilder: combines field codecs into a MapCodec of a record-like object.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Reader<F> reader;
    private final Writer<O> writer;

    private RecordCodecBuilder(Reader<F> reader, Writer<O> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decode, (ops, value, map) -> codec.encode(getter.apply(value), ops, map));
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public DataResult<O> decode(DynamicOps<?> ops, CompoundTag map) {
                return built.reader.read(ops, map);
            }

            @Override
            public DataResult<CompoundTag> encode(O value, DynamicOps<?> ops, CompoundTag map) {
                return built.writer.write(ops, value, map);
            }
        };
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    private interface Reader<F> {
        DataResult<F> read(DynamicOps<?> ops, CompoundTag map);
    }

    private interface Writer<O> {
        DataResult<CompoundTag> write(DynamicOps<?> ops, O value, CompoundTag map);
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> first, App<Mu<O>, T2> second) {
            return new Products.P2<>(first, second);
        }

        @Override
        public <A, B, R> App<Mu<O>, R> apply2(BiFunction<A, B, R> function, App<Mu<O>, A> first, App<Mu<O>, B> second) {
            RecordCodecBuilder<O, A> a = unbox(first);
            RecordCodecBuilder<O, B> b = unbox(second);
            // Decoding stops at the first failing field here, so only its message is reported;
            // DataFixerUpper reads both fields and joins their errors, keeping a partial result.
            return new RecordCodecBuilder<O, R>(
                    (ops, map) -> a.reader.read(ops, map)
                            .flatMap(x -> b.reader.read(ops, map).map(y -> function.apply(x, y))),
                    (ops, value, map) -> a.writer.write(ops, value, map)
                            .flatMap(m -> b.writer.write(ops, value, m)));
        }
    }
}
