// Stand-in for Mojang serialization's MapCodec: a named field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.hostField(this, getter);
    }

    public String hostName() {
        return name;
    }

    public Codec<A> hostCodec() {
        return codec;
    }
}
