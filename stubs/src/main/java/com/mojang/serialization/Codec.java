// Stand-in for Mojang serialization's Codec: names a value's shape (primitive, mapped or record); nothing here saves, so no encode/decode.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = hostPrimitive("int");
    Codec<Long> LONG = hostPrimitive("long");
    Codec<Boolean> BOOL = hostPrimitive("bool");
    Codec<Double> DOUBLE = hostPrimitive("double");
    Codec<String> STRING = hostPrimitive("string");

    /** What the codec reads and writes, e.g. "int", "string->UUID", "record(ammo: int, ...)". */
    String hostDescribe();

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Mapped<>(this, to, from);
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    private static <A> Codec<A> hostPrimitive(String name) {
        return () -> name;
    }

    /** A codec of another type read through the given conversion functions. */
    final class Mapped<A, S> implements Codec<S> {
        private final Codec<A> base;
        private final Function<? super A, ? extends S> to;
        private final Function<? super S, ? extends A> from;

        Mapped(Codec<A> base, Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
            this.base = base;
            this.to = to;
            this.from = from;
        }

        @Override
        public String hostDescribe() {
            return "xmap(" + base.hostDescribe() + ")";
        }
    }
}
