// Stand-in for Fabric API's ServerPlayNetworking: sends a payload to a player's client through its registered codec.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Encodes the payload into a buffer, decodes it again (the wire) and hands it to the player's client receiver. */
    public static void send(class_3222 player, class_8710 payload) {
        hostSend(player, payload);
    }

    private static <T extends class_8710> void hostSend(class_3222 player, T payload) {
        @SuppressWarnings("unchecked")
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playS2C().hostCodec(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for play s2c");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        class_310 client = class_310.method_1551();
        class_746 clientPlayer = client.field_1724;
        if (clientPlayer == null || !clientPlayer.method_5667().equals(player.method_5667())) {
            return; // only the launcher's own player has a client
        }
        ClientPlayNetworking.hostReceive(id, received);
    }
}
