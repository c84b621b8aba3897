// Stand-in for Fabric API's ServerTickEvents: END_SERVER_TICK and END_WORLD_TICK, fired by the server loop.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    public static final Event<EndTick> END_SERVER_TICK = Event.hostCreate(listeners -> server -> {
        for (EndTick l : listeners) {
            l.onEndTick(server);
        }
    });

    public static final Event<EndWorldTick> END_WORLD_TICK = Event.hostCreate(listeners -> world -> {
        for (EndWorldTick l : listeners) {
            l.onEndTick(world);
        }
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(class_3218 world);
    }
}
