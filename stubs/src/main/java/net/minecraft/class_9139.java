// Stand-in for Minecraft's PacketCodec (class_9139): encodes a value into a buffer and decodes it back; xmap and tuple.
package net.minecraft;

import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function7;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Declares decode and encode itself, whereas the game's PacketCodec inherits them from
 * PacketDecoder and PacketEncoder, so a stub codec is neither of those.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> hostOf(java.util.function.BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return hostOf((buf, value) -> self.encode(buf, from.apply(value)), buf -> to.apply(self.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            BiFunction<T1, T2, C> to) {
        return hostOf((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
        }, buf -> {
            T1 a = codec1.decode(buf);
            T2 b = codec2.decode(buf);
            return to.apply(a, b);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4,
            class_9139<? super B, T5> codec5, Function<C, T5> from5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return hostOf((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
            codec4.encode(buf, from4.apply(value));
            codec5.encode(buf, from5.apply(value));
        }, buf -> {
            T1 a = codec1.decode(buf);
            T2 b = codec2.decode(buf);
            T3 c = codec3.decode(buf);
            T4 d = codec4.decode(buf);
            T5 e = codec5.decode(buf);
            return to.apply(a, b, c, d, e);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7> class_9139<B, C> method_64265(
            class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2,
            class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4,
            class_9139<? super B, T5> codec5, Function<C, T5> from5,
            class_9139<? super B, T6> codec6, Function<C, T6> from6,
            class_9139<? super B, T7> codec7, Function<C, T7> from7,
            Function7<T1, T2, T3, T4, T5, T6, T7, C> to) {
        return hostOf((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
            codec4.encode(buf, from4.apply(value));
            codec5.encode(buf, from5.apply(value));
            codec6.encode(buf, from6.apply(value));
            codec7.encode(buf, from7.apply(value));
        }, buf -> {
            T1 a = codec1.decode(buf);
            T2 b = codec2.decode(buf);
            T3 c = codec3.decode(buf);
            T4 d = codec4.decode(buf);
            T5 e = codec5.decode(buf);
            T6 f = codec6.decode(buf);
            T7 g = codec7.decode(buf);
            return to.apply(a, b, c, d, e, f, g);
        });
    }
}
