/*
 * Runs the server-side behaviour of weapon form 2: a per-tick hold effect, a swing-triggered
 * spinning sweep, and a thrown projectile that flies out and back. Every entry point returns early
 * unless the world is a class_3218. The sweep and the throw each run as a repeating TaskScheduler
 * task, and its id is stored under the player's UUID in a static map. A one-shot task one tick
 * after the duration removes that entry, so a second start is refused while an entry exists.
 * LAST_SWING_TICK stops a swing from being handled twice in one tick, whether it arrives through
 * onSwingServer or through the fallback in tickHold.
 */
package teltenex.form;

import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * Form 2 (Scythe).
 *
 * HOLD   — Death Aura: self buffs, debuffs on living entities nearby.
 * Swing  — Danse Macabre (40t): spinning blade damages entities within 15b,
 *          executing those below 40% HP.
 * Soul Harvest — Phantom Scythe: flies out 25b and back, hitting everything in its path.
 */
public final class Form2Scythe {
    public static final int FORM_ID = 2;

    /** 8-second ability cooldown. */
    public static final long ABILITY_COOLDOWN_MS = 8_000L;

    // ── Tunable constants ──────────────────────────────────────────────
    // Danse Macabre
    private static final float  DANSE_MACABRE_DAMAGE    = 50.0f;
    /**
     * The sweep lambda reports completion once its tick reaches this value, and the map cleanup is
     * scheduled one tick later.
     */
    private static final int    DANSE_MACABRE_DURATION_TICKS = 40;
    /**
     * Used as both the blade length and the hit distance. The query box side is twice this value,
     * so its half-extent equals the radius.
     */
    private static final double DANSE_MACABRE_RADIUS    = 15.0;
    /**
     * Caps the whole sweep, not a single tick, because the counter is created once outside the
     * repeating lambda.
     */
    private static final int    DANSE_MACABRE_MAX_HITS  = 30;
    // Phantom Scythe
    private static final float  PHANTOM_DAMAGE          = 60.0f;
    /**
     * The lambda splits the flight at a hard-coded tick 20 (20 ticks out, 20 back), so changing
     * this alone does not rescale the path.
     */
    private static final int    PHANTOM_DURATION_TICKS  = 40;
    /**
     * Measured from a start point 0.4 below eye level along the normalized look vector, so the far
     * point lies exactly 25 blocks away.
     */
    private static final double PHANTOM_DISTANCE        = 25.0;
    // Death Aura
    private static final int    AURA_RANGE              = 8;

    /**
     * Spawns particles server-side. If the position lies within 3 blocks in front of
     * a player's eyes, the particles are moved behind that player instead.
     */
    private static void safeParticle(class_1937 world, class_2394 type,
                                      double x, double y, double z, int count) {
        // Non-server worlds get no particles at all.
        if (!(world instanceof class_3218 sw)) return;
        try {
            for (class_1657 pe : sw.method_18456()) {
                class_243 eye = pe.method_33571();
                class_243 look = pe.method_5828(1.0f).method_1029();
                // Builds the vector from this player's eye to the requested spawn point.
                class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                double to_len = to.method_1033();
                // Skips points farther than 3 blocks away, and points at the eye itself, where
                // normalizing a near-zero vector is meaningless.
                if (!(to_len > 0.0001 && to_len <= 3.0)) continue;
                double dot = look.method_1026(to.method_1029());
                // The dot product of two unit vectors above 0.5 means the point lies within 60
                // degrees of the look direction. A point 2 blocks straight ahead gives a dot of 1
                // and is moved.
                if (dot > 0.5) {
                    // The point moves one block back along the horizontal look components, at the
                    // player's own y. The vertical look component is ignored.
                    x = pe.method_23317() - look.field_1352 * 1.0;
                    y = pe.method_23318();
                    z = pe.method_23321() - look.field_1350 * 1.0;
                    // Only the first matching player relocates the point, and later players are
                    // not checked.
                    break;
                }
            }
            // Count is capped at 50, while spread 0.3 and speed 0.01 are fixed. Any exception is
            // swallowed, so a particle failure never interrupts the caller.
            sw.method_65096(type, x, y, z, Math.min(count, 50), 0.3, 0.3, 0.3, 0.01);
        } catch (Exception ignored) {}
    }

    /** Spread and speed arguments are ignored. */
    private static void safeParticle(class_1937 world, class_2394 type,
                                      double x, double y, double z, int count,
                                      double dx, double dy, double dz, double speed) {
        // Call sites that pass spread and speed therefore get the fixed values, so for example a
        // requested 200 still spawns 50 particles with 0.3 spread.
        safeParticle(world, type, x, y, z, count);
    }

    private Form2Scythe() {}

    /**
     * The static block sets the default to Integer.MIN_VALUE, so a player with no entry never
     * matches a real tick value.
     */
    private static final Object2IntOpenHashMap<UUID> LAST_SWING_TICK = new Object2IntOpenHashMap<>();
    /**
     * Holds the scheduler task id, but only the key's presence is checked, to block overlapping
     * sweeps.
     */
    private static final Map<UUID, Integer> ACTIVE_DEATH_SPIRAL_TASK = new ConcurrentHashMap<>();
    /**
     * Keyed the same way, and presence blocks a second throw until the cleanup task removes it.
     */
    private static final Map<UUID, Integer> ACTIVE_PHANTOM_TASK = new ConcurrentHashMap<>();

    static { LAST_SWING_TICK.defaultReturnValue(Integer.MIN_VALUE); }

    // ── LMB hit: particle ring + sound ─────────────────────────────────

    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        if (!(world instanceof class_3218 sw)) return;
        if (target == null || attacker == null) return;
        // Dead targets get neither the ring nor the sound.
        if (!target.method_5805()) return;

        // Particle ring around target
        for (int i = 0; i < 5; i++) {
            // Five points 72 degrees apart on a 0.6-block circle, placed 0.5 below the target's y.
            double angle = (double) i / 5 * 2 * Math.PI;
            double rx = target.method_23317() + Math.cos(angle) * 0.6;
            double rz = target.method_23321() + Math.sin(angle) * 0.6;
            safeParticle(sw, class_2398.field_11227, rx, target.method_23318() - 0.5, rz, 1, 0, 0, 0, 0);
        }

        // Unlike the sweep and the throw, there is no fallback sound here when the custom sound is
        // null.
        if (ModSounds.SCYTHE_FORM2_SOUNDS != null) {
            world.method_43128(null, attacker.method_23317(), attacker.method_23318(), attacker.method_23321(),
                    ModSounds.SCYTHE_FORM2_SOUNDS, class_3419.field_15248, 0.7f, 1.0f);
        }
    }

    // ── LMB swing: Danse Macabre ───────────────────────────────────────

    public static void onSwingServer(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 sw)) return;

        UUID uuid = player.method_5667();
        // field_6012 serves as the per-player tick stamp for deduplication.
        int currentTick = player.field_6012;
        int lastTick = LAST_SWING_TICK.getInt(uuid);
        // A second call in the same tick, such as the tickHold fallback after a real swing,
        // returns before starting anything.
        if (lastTick == currentTick) return;
        // The stamp is stored before the active-sweep check, so swings during a running sweep
        // still update it.
        LAST_SWING_TICK.put(uuid, currentTick);

        if (ACTIVE_DEATH_SPIRAL_TASK.containsKey(uuid)) return;
        startDeathSpiral(sw, player);
    }

    private static void startDeathSpiral(class_3218 world, class_1657 player) {
        UUID playerId = player.method_5667();
        // Sweep state is created fresh for each sweep and captured by the lambda, so each entity
        // is hit at most once per sweep and the cap restarts with every sweep.
        AtomicInteger totalHits = new AtomicInteger(0);
        Set<UUID> hitEntities = Collections.newSetFromMap(
                new ConcurrentHashMap<>());

        if (ModSounds.SCYTHE_FORM2_SOUNDS != null) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.SCYTHE_FORM2_SOUNDS, class_3419.field_15248, 0.7f, 1.0f);
        } else {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15163, class_3419.field_15248, 0.8f, 0.8f);
        }

        // The lambda returns true once the player is dead or the tick reaches the duration, and
        // false otherwise.
        int taskId = TaskScheduler.scheduleRepeating(world, tick -> {
            if (!player.method_5805()) return true;

            // Turns 18 degrees per tick, making one full turn every 20 ticks and two over a
            // 40-tick sweep.
            double angleRad = Math.toRadians(18.0 * tick);
            // Re-read every tick, so the spin is measured relative to wherever the player is
            // currently looking.
            class_243 look = player.method_5828(1.0f).method_1029();
            // Rotate look vector around Y axis by angleRad
            class_243 right = rotateY(look, angleRad);

            // The blade tip sits a full radius out from the eyes and 0.5 lower.
            class_243 tip = player.method_33571().method_1019(right.method_1021(DANSE_MACABRE_RADIUS))
                .method_1023(0, 0.5, 0);

            // Blade trail (5 segments along the arc)
            int segments = 5;
            // Segments sit at fractions 0, 0.2, 0.4, 0.6 and 0.8 of the radius, so the trail stops
            // short of the tip.
            for (int s = 0; s < segments; s++) {
                double frac = (double) s / segments;
                class_243 segPos = player.method_33571().method_1019(right.method_1021(DANSE_MACABRE_RADIUS * frac))
                    .method_1023(0, 0.4, 0);
                safeParticle(world, class_2398.field_23956, segPos.field_1352, segPos.field_1351, segPos.field_1350,
                    20, 0.06, 0.06, 0.06, 0.02);
                safeParticle(world, class_2398.field_22246, segPos.field_1352, segPos.field_1351, segPos.field_1350,
                    10, 0.03, 0.03, 0.03, 0.08);
            }

            // Particles at blade tip
            safeParticle(world, class_2398.field_11207, tip.field_1352, tip.field_1351, tip.field_1350,
                20, 0.25, 0.25, 0.25, 0.02);

            // Scythe sweep sound
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14706, class_3419.field_15248, 0.6f, 1.0f);

            // Damage check
            class_238 box = class_238.method_30048(player.method_19538(), DANSE_MACABRE_RADIUS * 2, DANSE_MACABRE_RADIUS * 2, DANSE_MACABRE_RADIUS * 2);
            // The box is a 30-block cube centred on the player's position, so its corners reach
            // beyond the radius. The distance test below trims them off.
            List<class_1309> hits = world.method_8390(class_1309.class, box,
                    e -> e.method_5805() && e != player);

            for (class_1309 e : hits) {
                // Once 30 entities have been hit, the rest of this tick's list and all later ticks
                // deal no damage.
                if (totalHits.get() >= DANSE_MACABRE_MAX_HITS) break;
                UUID eid = e.method_5667();
                // Entities already struck earlier in this sweep are skipped on later ticks.
                if (hitEntities.contains(eid)) continue;

                // Check distance from player (also within spiral range)
                double dist = e.method_19538().method_1022(player.method_19538());
                // The entity's width is added to the radius. An entity 15.5 blocks away with width
                // 0.6 is still hit, because 15.5 ≤ 15.6.
                if (dist > DANSE_MACABRE_RADIUS + e.method_17681()) continue;

                // The maxHp guard prevents division by zero. At 30/100 HP the ratio is 0.3 and the
                // entity takes 1000, while at 50/100 it takes the normal 50.
                float maxHp = e.method_6063();
                float hp = e.method_6032();

                // Execution: if HP < 40%
                if (maxHp > 0.0f && (hp / maxHp) < 0.4f) {
                    DamageUtil.safeDamage(world, e, player, 1000.0f);
                    safeParticle(world, class_2398.field_23114,
                        e.method_23317(), e.method_23323(0.6), e.method_23321(), 100,
                        0.6, 0.6, 0.6, 0.06);
                } else {
                    DamageUtil.safeDamage(world, e, player, DANSE_MACABRE_DAMAGE);
                }

                // Slowness
                e.method_6092(new class_1293(
                    class_1294.field_5909,
                    200, 4));

                // The entity is marked and counted after damage and slowness, so every listed
                // entity counts toward the cap.
                hitEntities.add(eid);
                totalHits.incrementAndGet();

                // Only particles on actual hit
                safeParticle(world, class_2398.field_22246,
                    e.method_23317(), e.method_23323(0.6), e.method_23321(),
                    8, 0.2, 0.2, 0.2, 0.1);
            }

            // The spin keeps running until this check passes, even after the hit cap is reached.
            return tick >= DANSE_MACABRE_DURATION_TICKS;
        }, 0, 1);

        // The id is stored after scheduling, and nothing reads it back here beyond the presence
        // check.
        ACTIVE_DEATH_SPIRAL_TASK.put(playerId, taskId);

        // Clean up after duration
        TaskScheduler.schedule(world, () -> {
            // Removal runs one tick after the duration even if the task ended early on death, so a
            // new sweep stays blocked until then.
            ACTIVE_DEATH_SPIRAL_TASK.remove(playerId);
        }, DANSE_MACABRE_DURATION_TICKS + 1);
    }

    // ── Soul Harvest: Phantom Scythe ──────────────────────────────────

    public static boolean trySoulHarvest(class_1657 player) {
        // Returns false when no throw starts (non-server world or a throw already active) and true
        // once one starts.
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 sw)) return false;

        UUID playerId = player.method_5667();
        if (ACTIVE_PHANTOM_TASK.containsKey(playerId)) return false;

        // Start and end are fixed at throw time, so the return flight ends at the throw origin,
        // not at the player's current position.
        class_243 start = player.method_33571().method_1023(0, 0.4, 0);
        class_243 aim = player.method_5828(1.0f).method_1029();
        class_243 end = start.method_1019(aim.method_1021(PHANTOM_DISTANCE));

        // Throw sound
        if (ModSounds.SCYTHE_FORM2_SOUNDS != null) {
            sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.SCYTHE_FORM2_SOUNDS, class_3419.field_15248, 0.7f, 1.0f);
        } else {
            // When the custom sound is missing, the fallback goes through method_60511 instead of
            // method_43128.
            sw.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15001, class_3419.field_15248, 0.7f, 1.0f);
        }

        // Effects: Invisibility + Speed to player
        player.method_6092(new class_1293(
            class_1294.field_5905, 50, 0, true, true));
        player.method_6092(new class_1293(
            class_1294.field_5904, 50, 2, true, true));

        // Incremented once per kill in the lambda.
        AtomicInteger totalHits = new AtomicInteger(0);

        int taskId = TaskScheduler.scheduleRepeating(sw, tick -> {
            if (!player.method_5805()) return true;

            // Ticks up to 20 fly outward with progress tick/20, and later ticks fly back with
            // (tick-20)/20. Tick 10 and tick 30 both sit 12.5 blocks from the start.
            boolean returning = tick > 20;
            double progress = returning
                ? (tick - 20) / 20.0
                : (double) tick / 20.0;

            class_243 pos = returning ? lerpVec(end, start, progress) : lerpVec(start, end, progress);

            // Spinning pattern around the scythe path
            double spinAngle = 45.0 * tick;
            // Rotating the unit aim vector about Y keeps its length, so the particle offset is
            // always 1.2 blocks, circling every 8 ticks at 45 degrees per tick.
            class_243 spinOffset = rotateY(aim, Math.toRadians(spinAngle)).method_1021(1.2);
            class_243 particlePos = pos.method_1019(spinOffset);

            safeParticle(sw, class_2398.field_46911,
                particlePos.field_1352, particlePos.field_1351, particlePos.field_1350, 200,
                0.15, 0.15, 0.15, 0.03);
            safeParticle(sw, class_2398.field_23114,
                pos.field_1352, pos.field_1351, pos.field_1350, 100, 0.1, 0.1, 0.1, 0.05);

            // Sound every 10 ticks
            if (tick % 10 == 0) {
                // Plays at the projectile's current position on ticks that are multiples of 10.
                sw.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                    class_3417.field_14869, class_3419.field_15248, 0.6f, 1.0f);
            }

            // Hit detection (pierces all)
            class_238 hitBox = class_238.method_30048(pos, 3.0, 3.0, 3.0);
            // The 3-block box reaches 1.5 from the centre per axis. Hits are not deduplicated, so
            // an entity staying near the path is damaged on every overlapping tick, outbound and
            // back.
            List<class_1309> hits = sw.method_8390(class_1309.class, hitBox,
                    e -> e.method_5805() && e != player);

            for (class_1309 e : hits) {
                // Health is recorded before the hit so the kill check below counts only entities
                // that were alive with positive health and died from this hit.
                float hpBefore = e.method_6032();
                DamageUtil.safeDamage(sw, e, player, PHANTOM_DAMAGE);

                // Particle ring around the hit entity
                for (int i = 0; i < 25; i++) {
                    double angle = (double) i / 25 * 2 * Math.PI;
                    double rx = e.method_23317() + Math.cos(angle) * 3.0;
                    double rz = e.method_23321() + Math.sin(angle) * 3.0;
                    safeParticle(sw, class_2398.field_23114,
                        rx, e.method_23318() - 0.5, rz, 1, 0, 0, 0, 0);
                }
                safeParticle(sw, class_2398.field_11209,
                    e.method_23317(), e.method_23318() - 0.5, e.method_23321(), 10, 0, 0, 0, 0);

                // Wither
                e.method_6092(new class_1293(
                    class_1294.field_5920, 200, 3));

                // Kill heal
                if (hpBefore > 0.0f && !e.method_5805()) {
                    totalHits.incrementAndGet();
                    player.method_6025(8.0f);
                }
            }

            // Return to sender sound
            if (returning && tick == 21) {
                // Tick 21 is the first tick where returning is true, so this plays once as the
                // return starts.
                sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14698, class_3419.field_15248, 0.7f, 1.0f);
            }

            if (tick >= PHANTOM_DURATION_TICKS) return true;
            return false;
        }, 0, 1);

        ACTIVE_PHANTOM_TASK.put(playerId, taskId);

        // Clean up after duration completes
        TaskScheduler.schedule(sw, () -> {
            // Fires one tick after the duration even if the task stopped early, so these effects
            // are applied regardless of how the throw ended.
            ACTIVE_PHANTOM_TASK.remove(playerId);
            // Post-effects on return
            player.method_6092(new class_1293(
                class_1294.field_5898, 300, 4));
            player.method_6092(new class_1293(
                class_1294.field_5910, 300, 3));
            player.method_6092(new class_1293(
                class_1294.field_5904, 300, 2));
        }, PHANTOM_DURATION_TICKS + 1);

        return true;
    }

    // ── HOLD tick: Death Aura ──────────────────────────────────────────

    public static void tickHold(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 sw)) return;

        // Fallback swing detection
        if (player.field_6252 && player.method_7261(0.0f) > 0.5f) {
            // Fallback trigger when field_6252 is set and method_7261(0.0f) exceeds 0.5.
            int ct = player.field_6012;
            int lt = LAST_SWING_TICK.getInt(player.method_5667());
            // Repeats onSwingServer's own checks first. Calling it records the stamp, so the same
            // tick will not trigger twice.
            if (lt != ct && !ACTIVE_DEATH_SPIRAL_TASK.containsKey(player.method_5667())) {
                onSwingServer(player);
            }
        }

        // Self buffs
        player.method_6092(new class_1293(
            class_1294.field_5904, 40, 2, true, false));
        // Both self-effects last 40 ticks and are reapplied on every call.
        player.method_6092(new class_1293(
            class_1294.field_5913, 40, 2, true, false));

        // Death Aura: debuffs for living entities within 8b
        class_238 aura = class_238.method_30048(player.method_19538(), AURA_RANGE * 2, 4, AURA_RANGE * 2);
        // Box width 16, height 4, centred on the player's position, giving ±8 horizontally and ±2
        // vertically.
        List<class_1309> nearby = sw.method_8390(class_1309.class, aura,
                e -> e.method_5805() && e != player);

        for (class_1309 e : nearby) {
            e.method_6092(new class_1293(
                class_1294.field_5911, 40, 2, true, false));
            e.method_6092(new class_1293(
                class_1294.field_5909, 40, 1, true, false));

            // Entities below half health are marked
            float maxHp = e.method_6063();
            float hp = e.method_6032();
            // Uses 50% as the marking threshold, compared with 40% for execution in the sweep, and
            // the same maxHp guard.
            if (maxHp > 0.0f && (hp / maxHp) < 0.5f) {
                e.method_6092(new class_1293(
                    class_1294.field_5912, 40, 0, true, false));
                safeParticle(sw, class_2398.field_23956,
                    e.method_23317(), e.method_23323(0.6), e.method_23321(), 6, 0.12, 0.12, 0.12, 0.02);
            }
        }

        // Ambient particle around player
        if (player.field_6012 % 4 == 0) {
            // Only on every fourth value of the tick counter.
            safeParticle(sw, class_2398.field_23114, player.method_23317(), player.method_23323(0.6),
                player.method_23321(), 1, 0.12, 0.12, 0.12, 0.02);
        }

        // Particle trail behind player
        class_243 look = player.method_5828(1.0f).method_1029();
        // Points 0.8 blocks opposite the look direction, then 1.0 is added to y to lift the trail.
        class_243 behind = look.method_1021(-0.8);
        class_243 trail = player.method_19538().method_1031(behind.field_1352, behind.field_1351 + 1.0, behind.field_1350);
        safeParticle(sw, class_2398.field_23956,
            trail.field_1352, trail.field_1351, trail.field_1350, 30, 0.35, 0.35, 0.35, 0.03);

        // Ambient sound every 3 seconds
        if (player.field_6012 % 60 == 0) {
            // 60 ticks of the counter between sounds.
            sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14813, class_3419.field_15248, 0.5f, 1.0f);
        }
    }

    // ── Math helpers ─────────────────────────────────────────────────

    private static class_243 rotateY(class_243 v, double rad) {
        // Standard rotation about the Y axis, with y left unchanged. For example, (1,0,0) rotated
        // by 90 degrees becomes approximately (0,0,1).
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double x = v.field_1352 * cos - v.field_1350 * sin;
        double z = v.field_1352 * sin + v.field_1350 * cos;
        return new class_243(x, v.field_1351, z);
    }

    /**
     * Applies class_3532.method_16436 to each component with the same t. The phantom task passes t
     * between 0 and 1.
     */
    private static class_243 lerpVec(class_243 a, class_243 b, double t) {
        return new class_243(
            class_3532.method_16436(t, a.field_1352, b.field_1352),
            class_3532.method_16436(t, a.field_1351, b.field_1351),
            class_3532.method_16436(t, a.field_1350, b.field_1350));
    }
}
