/*
 * Keeps a timed damage zone for each player, keyed by UUID, and hurts living things inside it on
 * every server tick until a wall-clock end time. store must run first to record the centre and end
 * time. tick then reads them back for that player, drops both entries once the time has passed,
 * and otherwise damages the nearby entities.
 */
package teltenex.form;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class Aftershock {
    private static final Object2LongOpenHashMap<UUID> END_MS = new Object2LongOpenHashMap<>();
    private static final Object2ObjectOpenHashMap<UUID, class_243> CENTER = new Object2ObjectOpenHashMap<>();

    public static void store(UUID id, class_243 pos, long endMs) {
        END_MS.put(id, endMs);
        CENTER.put(id, pos);
    }

    public static void tick(class_1657 p) {
        class_1937 w = p.method_37908();
        // Client worlds stop here, which the server-world cast below relies on.
        if (w.field_9236) return;
        long end = END_MS.getOrDefault(p.method_5667(), 0L);
        // A default of 0 means store was never called for this player, or the zone already
        // expired.
        if (end <= 0L) return;
        long now = System.currentTimeMillis();
        // Both maps are cleared together, so whenever an end time exists, its centre does too.
        if (now >= end) { END_MS.remove(p.method_5667()); CENTER.remove(p.method_5667()); return; }

        class_3218 sw = (class_3218) w;
        class_243 c = CENTER.get(p.method_5667());
        double r = 4.0;
        // The box reaches 4 blocks out horizontally and from 1 below to 2 above the centre, so a
        // centre at y=64 covers y 63 to 66.
        class_238 box = new class_238(c.field_1352-r, c.field_1351-1, c.field_1350-r, c.field_1352+r, c.field_1351+2, c.field_1350+r);
        List<class_1309> list = sw.method_8390(class_1309.class, box, e -> e.method_5805() && e != p);
        for (class_1309 e : list) {
            // Runs every tick while the zone lasts, so damage builds up at 0.1 per tick.
            e.method_64397(sw, sw.method_48963().method_48831(), 0.1f);
            // Простейшая визуализация попадания
            try { sw.method_65096(class_2398.field_29644, e.method_23317(), e.method_23318() + e.method_17682()*0.5, e.method_23321(), 2, 0.1,0.1,0.1, 0.01); } catch (Throwable ignored) {}
        }
    }
}
