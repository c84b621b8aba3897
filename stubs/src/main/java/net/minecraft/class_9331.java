// Stand-in for Minecraft's ComponentType (class_9331): a data component key with its codecs.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9331<T> {
    private final Codec<T> codec;
    private final class_9139<? super class_9129, T> packetCodec;

    private class_9331(Codec<T> codec, class_9139<? super class_9129, T> packetCodec) {
        this.codec = codec;
        this.packetCodec = packetCodec;
    }

    // builder()
    public static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    public Codec<T> hostCodec() {
        return codec;
    }

    // the registered id's path (e.g. "lore", "crazy_slots_data"), for status lines
    public String hostName() {
        class_2960 id = class_7923.field_49658.hostId(this);
        return id == null ? "unregistered" : id.hostPath();
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_49658.hostId(this);
        return "ComponentType[" + id + "]";
    }

    // Stand-in for ComponentType.Builder (class_9332).
    public static final class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        // codec
        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        // packetCodec
        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        // build
        public class_9331<T> method_57880() {
            // Builds even when neither codec is set, storing nulls, while the game's builder
            // throws if both are missing and otherwise derives the packet codec from the codec.
            return new class_9331<>(codec, packetCodec);
        }
    }
}
