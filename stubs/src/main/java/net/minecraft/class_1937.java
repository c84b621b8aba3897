// Stand-in for Minecraft's World (class_1937): flat block map, entities, raycasts, sounds and particles shared by both sides.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.loader.Launcher;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    static final int HOST_BOTTOM_Y = -64;
    static final int HOST_TOP_Y = 320;
    static final int HOST_GROUND_Y = 63;
    private static final double FLUID_HEIGHT = 8.0 / 9.0;
    private static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(
            class_5321.<class_1937>method_29180(class_2960.method_60655("minecraft", "dimension")),
            class_2960.method_60655("minecraft", "overworld"));

    // isClient
    public final boolean field_9236;
    // random
    public final class_5819 field_9229 = class_5819.hostCreate();

    private final Map<Long, class_2680> blocks;
    private final class_2784 worldBorder = new class_2784();
    private final Map<String, Integer> particles = new LinkedHashMap<>();
    private class_8109 damageSources;

    protected class_1937(boolean isClient, Map<Long, class_2680> blocks) {
        this.field_9236 = isClient;
        this.blocks = blocks;
    }

    // ---- host seams ----

    public abstract List<class_1297> hostEntities();

    public void hostParticle(String typeId, int count) {
        particles.merge(typeId, count, Integer::sum);
    }

    public void hostFlushParticles() {
        if (particles.isEmpty()) return;
        StringBuilder sb = new StringBuilder(field_9236 ? "[client particles] " : "[particles] ");
        boolean first = true;
        for (Map.Entry<String, Integer> e : particles.entrySet()) {
            if (!first) sb.append(", ");
            sb.append(e.getKey()).append(" x").append(e.getValue());
            first = false;
        }
        particles.clear();
        Launcher.print(sb.toString());
    }

    protected Map<Long, class_2680> hostBlockMap() {
        return blocks;
    }

    static String hostFmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (long) (y & 0xFFF);
    }

    /**
     * Unset positions read as a flat world, with bedrock on the bottom layer, stone from there up
     * to y 63 and air above, where the game reads generated chunk data.
     */
    private static class_2680 baseState(int y) {
        if (y < HOST_BOTTOM_Y || y > HOST_GROUND_Y) return class_2246.field_10124.method_9564();
        if (y == HOST_BOTTOM_Y) return class_2246.field_9987.method_9564();
        return class_2246.field_10340.method_9564();
    }

    private class_2680 stateAt(int x, int y, int z) {
        class_2680 s = blocks.get(key(x, y, z));
        return s != null ? s : baseState(y);
    }

    // ---- world basics ----

    // isClient
    public boolean method_8608() {
        return field_9236;
    }

    // getTime
    public abstract long method_8510();

    // getServer
    public abstract MinecraftServer method_8503();

    // getRandom
    public class_5819 method_8409() {
        return field_9229;
    }

    // getRegistryKey
    public class_5321<class_1937> method_27983() {
        // Always the overworld key in this stub, whereas the game returns the key of whichever
        // dimension the world is.
        return OVERWORLD;
    }

    // getDamageSources
    public class_8109 method_48963() {
        if (damageSources == null) damageSources = new class_8109(this);
        return damageSources;
    }

    // getWorldBorder
    public class_2784 method_8621() {
        return worldBorder;
    }

    // getBottomY
    public int method_31607() {
        return HOST_BOTTOM_Y;
    }

    // getTopY(Heightmap.Type, x, z): one above the highest block that counts for the heightmap
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int top = HOST_GROUND_Y;
        for (Map.Entry<Long, class_2680> e : blocks.entrySet()) {
            long k = e.getKey();
            int kx = (int) (k >> 38);
            int kz = (int) (k << 26 >> 38);
            int ky = (int) (k << 52 >> 52);
            if (kx == x && kz == z && ky > top) top = ky;
        }
        for (int y = top; y >= HOST_BOTTOM_Y; y--) {
            if (type.hostCounts(stateAt(x, y, z))) return y + 1;
        }
        return HOST_BOTTOM_Y;
    }

    // ---- blocks ----

    // getBlockState
    public class_2680 method_8320(class_2338 pos) {
        return stateAt(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    // getFluidState
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    // isAir
    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    // setBlockState(pos, state)
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    // setBlockState(pos, state, flags)
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        if (y < HOST_BOTTOM_Y || y >= HOST_TOP_Y) return false;
        class_2680 old = stateAt(x, y, z);
        if (old == state) return false;
        if (state == baseState(y)) {
            blocks.remove(key(x, y, z));
        } else {
            blocks.put(key(x, y, z), state);
        }
        if (!field_9236) {
            Launcher.print("[block] (" + x + ", " + y + ", " + z + ") " + old + " -> " + state);
        }
        return true;
    }

    // breakBlock(pos, drop)
    public boolean method_22352(class_2338 pos, boolean drop) {
        return method_8651(pos, drop, null);
    }

    // breakBlock(pos, drop, breakingEntity): the block becomes its fluid's block (air for non-fluids); no loot here
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        class_3610 fluid = state.method_26227();
        class_2680 after;
        if (fluid.method_15767(class_3486.field_15517)) {
            after = class_2246.field_10382.method_9564();
        } else if (fluid.method_15767(class_3486.field_15518)) {
            after = class_2246.field_10164.method_9564();
        } else {
            after = class_2246.field_10124.method_9564();
        }
        return method_8652(pos, after, 3);
    }

    // isSpaceEmpty(entity, box): no block collision shape overlaps the box
    public boolean method_8587(class_1297 entity, class_238 box) {
        // The entity argument is unused: the game also fails this test on entity collision boxes
        // and world border collisions, which this stub skips.
        int x0 = (int) Math.floor(box.field_1323);
        int x1 = (int) Math.floor(box.field_1320);
        int y0 = Math.max((int) Math.floor(box.field_1322), HOST_BOTTOM_Y);
        int y1 = Math.min((int) Math.floor(box.field_1325), HOST_TOP_Y - 1);
        int z0 = (int) Math.floor(box.field_1321);
        int z1 = (int) Math.floor(box.field_1324);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    double h = stateAt(x, y, z).method_26220(this, null).hostHeight();
                    if (h <= 0.0) continue;
                    if (box.field_1323 < x + 1 && box.field_1320 > x
                            && box.field_1322 < y + h && box.field_1325 > y
                            && box.field_1321 < z + 1 && box.field_1324 > z) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // raycast: walks the voxels along the segment and returns the first block (or fluid) shape it enters
    public class_3965 method_17742(class_3959 ctx) {
        class_243 s = ctx.hostStart();
        class_243 e = ctx.hostEnd();
        class_2338 endPos = class_2338.method_49638(e);
        if (s.equals(e)) return new class_3965(e, endPos, true);
        double dx = e.field_1352 - s.field_1352;
        double dy = e.field_1351 - s.field_1351;
        double dz = e.field_1350 - s.field_1350;
        int x = (int) Math.floor(s.field_1352);
        int y = (int) Math.floor(s.field_1351);
        int z = (int) Math.floor(s.field_1350);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX > 0 ? (x + 1 - s.field_1352) / dx : stepX < 0 ? (s.field_1352 - x) / -dx : Double.MAX_VALUE;
        double tMaxY = stepY > 0 ? (y + 1 - s.field_1351) / dy : stepY < 0 ? (s.field_1351 - y) / -dy : Double.MAX_VALUE;
        double tMaxZ = stepZ > 0 ? (z + 1 - s.field_1350) / dz : stepZ < 0 ? (s.field_1350 - z) / -dz : Double.MAX_VALUE;
        boolean fluids = ctx.hostFluidHandling() == class_3959.class_242.field_1348;
        boolean outline = ctx.hostShapeType() == class_3959.class_3960.field_17559;
        while (true) {
            class_2680 state = stateAt(x, y, z);
            double h = outline ? state.hostOutlineShape().hostHeight() : state.method_26220(this, null).hostHeight();
            if (fluids && !state.method_26227().method_15769()) h = Math.max(h, FLUID_HEIGHT);
            if (h > 0.0) {
                double t = enterTime(s, dx, dy, dz, x, y, z, h);
                if (t >= 0.0) {
                    class_243 hit = new class_243(s.field_1352 + dx * t, s.field_1351 + dy * t, s.field_1350 + dz * t);
                    return new class_3965(hit, new class_2338(x, y, z), false);
                }
            }
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (next > 1.0) break;
            if (tMaxX == next) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY == next) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return new class_3965(e, endPos, true);
    }

    // Segment parameter (0..1) where the segment enters the box [x,x+1]x[y,y+h]x[z,z+1]; 0 if it starts inside; -1 if no overlap.
    private static double enterTime(class_243 s, double dx, double dy, double dz, int x, int y, int z, double h) {
        double[] t = {0.0, 1.0};
        if (!slab(t, s.field_1352, dx, x, x + 1.0)) return -1.0;
        if (!slab(t, s.field_1351, dy, y, y + h)) return -1.0;
        if (!slab(t, s.field_1350, dz, z, z + 1.0)) return -1.0;
        return t[0] < t[1] ? t[0] : -1.0;
    }

    private static boolean slab(double[] t, double start, double d, double min, double max) {
        if (d == 0.0) return start > min && start < max;
        double a = (min - start) / d;
        double b = (max - start) / d;
        t[0] = Math.max(t[0], Math.min(a, b));
        t[1] = Math.min(t[1], Math.max(a, b));
        return t[0] < t[1];
    }

    // ---- entities ----

    // getOtherEntities
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : hostEntities()) {
            if (e == except || e.method_31481()) continue;
            if (e.method_5829().method_994(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    // getEntitiesByClass
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : hostEntities()) {
            if (!type.isInstance(e) || e.method_31481()) continue;
            T t = type.cast(e);
            if (e.method_5829().method_994(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    // getPlayers
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : hostEntities()) {
            if (e instanceof class_1657 p && !p.method_31481()) out.add(p);
        }
        return out;
    }

    // getPlayerByUuid
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) {
            if (p.method_5667().equals(uuid)) return p;
        }
        return null;
    }

    // getEntity(UUID)
    public class_1297 method_66347(UUID uuid) {
        if (uuid == null) return null;
        for (class_1297 e : hostEntities()) {
            if (!e.method_31481() && e.method_5667().equals(uuid)) return e;
        }
        return null;
    }

    // spawnEntity
    public abstract boolean method_8649(class_1297 entity);

    // ---- sounds and particles ----

    // playSound(except, x, y, z, SoundEvent, category, volume, pitch): reported on the server side only
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        // The except player is never left out and a client world plays nothing, whereas the game's
        // client world plays the sound locally when except is its own player.
        if (!field_9236) {
            Launcher.print("[sound] " + sound.hostId() + " at (" + hostFmt(x) + ", " + hostFmt(y) + ", " + hostFmt(z) + ")");
        }
    }

    // playSound(except, x, y, z, RegistryEntry<SoundEvent>, category, volume, pitch)
    public void method_60511(class_1657 except, double x, double y, double z, class_6880<class_3414> sound,
                             class_3419 category, float volume, float pitch) {
        method_43128(except, x, y, z, sound.comp_349(), category, volume, pitch);
    }

    // addParticle(effect, force, canSpawnOnMinimalSetting, x, y, z, vx, vy, vz): only the client world shows particles
    public void method_8466(class_2394 effect, boolean force, boolean canSpawnOnMinimal, double x, double y, double z,
                            double vx, double vy, double vz) {
        if (field_9236) hostParticle(effect.hostId(), 1);
    }
}
