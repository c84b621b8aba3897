// Stand-in for Minecraft's MinecraftClient (class_310): the client world, client player, particles and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    // world
    public class_638 field_1687;
    // player
    public class_746 field_1724;
    // particleManager
    public final class_702 field_1713 = new class_702();

    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private class_310() {
    }

    // getInstance
    public static class_310 method_1551() {
        return INSTANCE;
    }

    // Joins the client to the server: a client world showing the server world and a client player for serverPlayer.
    public static void hostSetUp(MinecraftServer server, class_3222 serverPlayer) {
        class_638 world = new class_638(server.hostWorld());
        class_746 player = new class_746(world, serverPlayer);
        world.hostSetPlayer(player);
        INSTANCE.field_1687 = world;
        INSTANCE.field_1724 = player;
        INSTANCE.field_1713.hostSetWorld(world);
    }

    // execute: queued for the client thread, run by hostRunTasks()
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void hostRunTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    // One client tick: mirror the server player, run queued tasks, Fabric's END_CLIENT_TICK, report client particles.
    public void hostTick() {
        if (field_1724 != null) field_1724.hostSync();
        hostRunTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1687 != null) field_1687.hostFlushParticles();
    }
}
