// Stand-in for Fabric API's ClientPlayNetworking: the client's receiver for each custom payload id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Returns false (and keeps the old one) if a receiver for this id already exists, as Fabric does. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) {
            return false;
        }
        RECEIVERS.put(type, handler);
        return true;
    }

    public static Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> hostReceivers() {
        return Collections.unmodifiableMap(RECEIVERS);
    }

    /** Hands a received payload to its receiver with a context of the running client; false if none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean hostReceive(class_8710.class_9154<T> id, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id);
        if (handler == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
