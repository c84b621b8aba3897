// Stand-in for Fabric API's PayloadTypeRegistry: the packet codec for each custom payload id; an id registers once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");

    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    /**
     * Only the play server-to-client registry exists here; Fabric also offers playC2S and
     * configuration registries.
     */
    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * Returns void; Fabric returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id)) {
            throw new IllegalArgumentException("Packet type " + id + " is already registered (" + side + ")!");
        }
        codecs.put(id, codec);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<? super B, T> hostCodec(class_8710.class_9154<T> id) {
        return (class_9139<? super B, T>) codecs.get(id);
    }

    public Map<class_8710.class_9154<?>, class_9139<? super B, ?>> hostCodecs() {
        return Collections.unmodifiableMap(codecs);
    }
}
