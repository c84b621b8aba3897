// Stand-in for Minecraft's ServerWorld (class_3218): the server's flat world; spawns, ticks and numbers its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.Launcher;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_1297> entities = new ArrayList<>();
    private long time;
    private int nextNumber = 1;

    public class_3218(MinecraftServer server) {
        super(false, new HashMap<>());
        this.server = server;
    }

    @Override
    public List<class_1297> hostEntities() {
        return entities;
    }

    // The entity numbered `number` when it spawned, or null if it is no longer in the world.
    public class_1297 hostEntity(int number) {
        for (class_1297 e : entities) {
            if (e.hostNumber == number && !e.method_31481()) return e;
        }
        return null;
    }

    // One game tick: time +1, every entity ticks (removed ones are dropped), then Fabric's END_WORLD_TICK.
    public void hostTick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481()) e.method_5773();
        }
        entities.removeIf(class_1297::method_31481);
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    // Takes a player out of the world (disconnect).
    public void hostRemove(class_1297 entity) {
        entities.remove(entity);
    }

    @Override
    public long method_8510() {
        return time;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        // Only the same object is refused here; the game also refuses another entity whose UUID is
        // already in the world.
        if (entity == null || entity.method_31481() || entities.contains(entity)) return false;
        entity.hostNumber = nextNumber++;
        entities.add(entity);
        Launcher.print("[spawn] " + entity.hostLabel() + " at (" + hostFmt(entity.method_23317()) + ", "
                + hostFmt(entity.method_23318()) + ", " + hostFmt(entity.method_23321()) + ")");
        return true;
    }

    // getPlayers
    @Override
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p && !p.method_31481()) out.add(p);
        }
        return out;
    }

    // spawnParticles(effect, x, y, z, count, dx, dy, dz, speed): counted for the tick's [particles] line;
    // returns how many players were near enough (32 blocks) to be sent the particles, as the game does.
    public int method_65096(class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz,
                            double speed) {
        hostParticle(effect.hostId(), Math.max(count, 1));
        int sent = 0;
        for (class_3222 p : method_18456()) {
            if (p.method_5649(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }
}
