/*
 * Runs delayed one-shot and repeating tasks on the server tick, each tied to a world object and
 * kept under an integer id in a shared concurrent map. Tasks only advance once register hooks
 * onServerTick into the end of every server tick. On each tick, every task counts its delay down,
 * runs, or is dropped when its world check fails.
 */
package teltenex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class TaskScheduler {
    private TaskScheduler() {
    }

    /**
     * Ids start at 1, so the -1 from a rejected schedule call never matches a task, and cancel
     * ignores any id of zero or less.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, TaskData> TASKS = new ConcurrentHashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(TaskScheduler::onServerTick);
    }

    public static int schedule(class_3218 world, Runnable runnable, int delayTicks) {
        if (world == null || runnable == null) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        // A negative delay is clamped to zero. Delay 0 runs on the next handled tick, and delay 2
        // runs on the third.
        TASKS.put(id, TaskData.single(world, Math.max(0, delayTicks), runnable));
        return id;
    }

    public static int scheduleRepeating(class_3218 world, IntFunction<Boolean> runnable, int initialDelayTicks, int intervalTicks) {
        if (world == null || runnable == null || intervalTicks <= 0) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        // The function receives the 1-based run number and returns true to stop repeating.
        TASKS.put(id, TaskData.repeating(world, Math.max(0, initialDelayTicks), Math.max(1, intervalTicks), runnable));
        return id;
    }

    public static void cancel(int taskId) {
        if (taskId <= 0) {
            return;
        }
        TASKS.remove(taskId);
    }

    private static void onServerTick(MinecraftServer server) {
        Iterator<Map.Entry<Integer, TaskData>> iterator = TASKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TaskData> entry = iterator.next();
            TaskData task = entry.getValue();
            // A task whose world check fails is removed without ever running.
            if (task == null || !task.isWorldAvailable()) {
                iterator.remove();
                continue;
            }
            // tick may store a new record under this same key, which is permitted while iterating
            // a ConcurrentHashMap.
            if (task.tick(entry.getKey())) {
                iterator.remove();
            }
        }
    }

    private record TaskData(
            class_3218 world,
            int remainingTicks,
            int intervalTicks,
            int runCount,
            Runnable singleTask,
            IntFunction<Boolean> repeatingTask
    ) {
        static TaskData single(class_3218 world, int delay, Runnable runnable) {
            return new TaskData(world, delay, 0, 0, runnable, null);
        }

        static TaskData repeating(class_3218 world, int delay, int interval, IntFunction<Boolean> runnable) {
            return new TaskData(world, delay, interval, 0, null, runnable);
        }

        boolean isWorldAvailable() {
            return world != null && world.method_8503() != null && !world.method_8608();
        }

        // Records are immutable, so progress is kept by replacing the map entry.
        boolean tick(int taskId) {
            if (remainingTicks > 0) {
                TASKS.put(taskId, new TaskData(world, remainingTicks - 1, intervalTicks, runCount, singleTask, repeatingTask));
                return false;
            }

            if (singleTask != null) {
                singleTask.run();
                return true;
            }

            if (repeatingTask != null) {
                int nextRun = runCount + 1;
                boolean stop = repeatingTask.apply(nextRun);
                if (stop) {
                    return true;
                }
                // The countdown restarts at interval minus one because the current tick already
                // counts, so an interval of 3 runs every third tick. The conditional replace
                // changes nothing if this entry was removed meanwhile, for example by cancel.
                TASKS.replace(taskId, this, new TaskData(world, intervalTicks - 1, intervalTicks, nextRun, null, repeatingTask));
                return false;
            }

            // This is reached only when neither task field is set, and the entry is then removed.
            return true;
        }
    }
}
