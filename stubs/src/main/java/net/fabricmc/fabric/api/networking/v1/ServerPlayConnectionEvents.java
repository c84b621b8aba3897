// Stand-in for Fabric API's ServerPlayConnectionEvents: DISCONNECT, fired when a player leaves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {
    }

    public static final Event<Disconnect> DISCONNECT = Event.hostCreate(listeners -> (handler, server) -> {
        for (Disconnect l : listeners) {
            l.onPlayDisconnect(handler, server);
        }
    });

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
