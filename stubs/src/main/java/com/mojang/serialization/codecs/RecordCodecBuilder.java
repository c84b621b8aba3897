// Stand-in for Mojang serialization's RecordCodecBuilder: a record codec keeping its field names, getters and constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record: its MapCodec (name and codec) and the getter reading it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    private RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /**
     * Mojang has no such factory; its record fields come from MapCodec.forGetter.
     */
    public static <O, F> RecordCodecBuilder<O, F> hostField(MapCodec<F> field, Function<O, F> getter) {
        return new RecordCodecBuilder<>(field, getter);
    }

    /**
     * Takes the finished RecordCodec directly, where Mojang's create takes a function returning an
     * applicative App; the result here can only describe itself, not encode or decode.
     */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public String hostName() {
        return field.hostName();
    }

    /** The builder's instance: groups fields, then applies the record's constructor. */
    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only groups of two, five or seven fields exist here; Mojang's Instance.group takes one
         * to sixteen.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    public static final class P2<O, T1, T2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        /**
         * The instance argument is ignored here; Mojang's apply builds the codec through it.
         */
        @SuppressWarnings("unchecked")
        public RecordCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return new RecordCodec<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P5(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            return new RecordCodec<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P7(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodec<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> constructor) {
            return new RecordCodec<>(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3],
                    (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    /** The finished codec: field names in order, a getter per field, the constructor taking the values in order. */
    public static final class RecordCodec<O> implements Codec<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Function<Object[], O> constructor;

        private RecordCodec(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
            this.fields = fields;
            this.constructor = constructor;
        }

        @Override
        public String hostDescribe() {
            StringBuilder sb = new StringBuilder("record(");
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(fields.get(i).hostName()).append(": ").append(fields.get(i).field.hostCodec().hostDescribe());
            }
            return sb.append(')').toString();
        }
    }
}
