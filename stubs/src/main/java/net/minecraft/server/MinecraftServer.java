// Stand-in for Minecraft's MinecraftServer: one flat ServerWorld, the player manager and the server tick.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3218 world;
    private final class_3324 playerManager;

    public MinecraftServer() {
        this.world = new class_3218(this);
        this.playerManager = new class_3324();
    }

    public class_3218 hostWorld() {
        return world;
    }

    // getPlayerManager
    public class_3324 method_3760() {
        return playerManager;
    }

    // A player joins: listed by the player manager and spawned into the world.
    public void hostAddPlayer(class_3222 player) {
        playerManager.hostAdd(player);
        world.method_8649(player);
    }

    // A player leaves: unlisted, removed from the world.
    public void hostRemovePlayer(class_3222 player) {
        playerManager.hostRemove(player);
        if (!player.method_31481()) player.method_31472();
        world.hostRemove(player);
    }

    // One server tick: the world ticks, then Fabric's END_SERVER_TICK, then the tick's particles are reported.
    public void hostTick() {
        world.hostTick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        world.hostFlushParticles();
    }
}
