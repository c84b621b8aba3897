/*
 * Adds an ice bow whose hits and abilities slow, damage, cage and frostbite targets, and places
 * temporary ice, snow and spike blocks. Item callbacks (release, per-tick draw, hit, idle tick,
 * Ice Storm) call in from outside, while registerServerTick hooks onWorldTick so that frostbite
 * and spikes advance at the end of each world tick. The static maps hold per-entity state keyed by
 * UUID: frostbite stacks, each owner's spike queue, placed platforms and storm cast times. Timed
 * clean-up goes through TaskScheduler, so placed blocks are removed later only if they are still
 * the block that was placed.
 */
package teltenex.form;

import teltenex.form.projectile.FrostArrowEntity;
import teltenex.item.FormItems;
import teltenex.sound.ModSounds;
import teltenex.util.TaskScheduler;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Form 6: Ice Bow
 * Base Damage: 30 per arrow
 */
public final class Form6Bow {

    /**
     * Equals the value resetModel writes back into the stack's model component, which marks the
     * item's resting model.
     */
    public static final int FORM_ID = 6;

    // ================= Constants =================
    private static final float BASE_DAMAGE = 30.0f;
    /**
     * Draw length is clamped to 16..50 ticks, so power stays at 0 until 16 ticks of drawing and
     * reaches 1 at 50.
     */
    private static final float DRAW_MIN_TICKS = 16f;
    private static final float DRAW_MAX_TICKS = 50f;
    /**
     * The _MS constants are compared against class_156.method_659 readings, so cooldowns and
     * durations use that clock rather than tick counts.
     */
    private static final long ICE_STORM_COOLDOWN_MS = 8000;
    private static final int ICE_STORM_SHOT_COUNT = 5;
    /**
     * Frostbite stacks are clamped to 0..5, and reaching 5 triggers a short freeze.
     */
    private static final int FROSTBITE_MAX_STACKS = 5;
    /**
     * A target's frostbite is dropped once this long has passed since the last stack was added;
     * each new stack restarts the window.
     */
    private static final long FROSTBITE_DURATION_MS = 12000;
    /**
     * Frostbite deals damage equal to its stack count once per interval, so five stacks deal 5
     * damage every 3000 ms.
     */
    private static final long FROSTBITE_TICK_INTERVAL_MS = 3000;
    /**
     * With a 500 ms pulse, a spike gets at most 16 damage pulses before it melts.
     */
    private static final long ICE_SPIKE_LIFETIME_MS = 8000;
    private static final long ICE_SPIKE_PULSE_MS = 500;

    private Form6Bow() {
    }

    // ================= State =================
    private static final Map<UUID, Integer> BARRAGE_SHOTS = new ConcurrentHashMap<>();
    /**
     * Keyed by target UUID; entries are updated in place and pruned by tickFrostbite.
     */
    private static final Map<UUID, FrostbiteData> FROSTBITE = new ConcurrentHashMap<>();
    /**
     * Keyed by owner UUID; the deque is oldest-first, so eviction and expiry can work from the
     * head.
     */
    private static final Map<UUID, Deque<IceSpike>> ACTIVE_SPIKES = new ConcurrentHashMap<>();
    /**
     * Maps each platform position to the world time at which it may be removed; while a key is
     * present, no second platform is placed there.
     */
    private static final ConcurrentHashMap<class_2338, Long> ICE_PLATFORMS = new ConcurrentHashMap<>();
    /**
     * Keyed by player UUID, holding the clock reading of that player's last successful Ice Storm.
     */
    private static final Object2LongOpenHashMap<UUID> ICE_STORM_LAST_CAST = new Object2LongOpenHashMap<>();
    /**
     * Keeps registerServerTick idempotent, so the world-tick listener is added at most once
     * however often it is called.
     */
    private static boolean TICK_REGISTERED = false;

    static {
        // An unknown player reads as 0, which activateIceStorm treats as never having cast.
        ICE_STORM_LAST_CAST.defaultReturnValue(0L);
    }

    // ================= Entry =================
    public static void registerServerTick() {
        // Registering twice would run frostbite and spike ticking twice per world tick, doubling
        // damage and pulse rates.
        if (TICK_REGISTERED) return;
        TICK_REGISTERED = true;
        ServerTickEvents.END_WORLD_TICK.register(Form6Bow::onWorldTick);
    }

    /**
     * Runs once per loaded server world per tick; each tick method skips state that belongs to
     * other worlds.
     */
    private static void onWorldTick(class_3218 world) {
        long now = class_156.method_659();
        tickFrostbite(world, now);
        tickIceSpikes(world, now);
    }

    // ================= Release =================
    public static void onStoppedUsing(class_1657 player, class_1799 stack, int remainingUseTicks) {
        // Fires one charged arrow on release, server side only, with speed scaled by how long the
        // bow was drawn.
        class_1937 world = player.method_37908();
        if (world.field_9236) return;
        class_3218 server = (class_3218) world;
        int max = 72000;
        // remainingUseTicks counts down from 72000, so the difference is the number of ticks
        // drawn.
        int used = max - remainingUseTicks;
        float clamped = class_3532.method_15363(used, DRAW_MIN_TICKS, DRAW_MAX_TICKS);
        // For example, remaining 71970 gives used = 30, power = (30 - 16) / 34 ≈ 0.41 and velocity
        // ≈ 2.8 + 0.33 = 3.13. Draws under 16 ticks give 2.8, and draws of 50 ticks or more give
        // 3.6.
        float power = (clamped - DRAW_MIN_TICKS) / (DRAW_MAX_TICKS - DRAW_MIN_TICKS);
        float velocity = 2.8f + power * 0.8f; // base charged arrow speed
        FrostArrowEntity arrow = new FrostArrowEntity(server, player);
        arrow.method_23327(player.method_23317(), player.method_23320() - 0.1, player.method_23321());
        arrow.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, velocity, 0.9f);
        arrow.method_7438(BASE_DAMAGE);
        arrow.setMaxPierces(3);
        arrow.setLifetimeTicks(80);
        arrow.setFrostArrow(true);
        // If the world refuses the entity, no release sound plays.
        boolean ok = server.method_8649(arrow);
        if (!ok) return;
        // ModSounds.FROST_ARROW may be null, so a built-in sound with a higher pitch is used
        // instead.
        if (ModSounds.FROST_ARROW != null) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.FROST_ARROW, class_3419.field_15248, 0.7f, 1.0f);
        } else {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15081, class_3419.field_15248, 0.8f, 1.25f);
        }
    }

    /**
     * Places particles at `iterations` points spaced 0.22 blocks apart along the look vector from
     * the eye; only types accepted by safeSpawn actually appear.
     */
    private static void spawnTrailParticles(class_3218 server, class_1657 player, class_2394 type, int iterations) {
        if (server == null || player == null || !player.method_5805()) return;
        class_243 forward = player.method_5828(1.0f);
        for (int i = 0; i < iterations; i++) {
            class_243 pos = player.method_33571().method_1019(forward.method_1021(i * 0.22));
            safeSpawn(server, type, pos.field_1352, pos.field_1351, pos.field_1350, 2, 0.04, 0.04, 0.04, 0.0);
        }
    }

    // ================= Charging =================
    private static void spawnBarrageTrail(class_3218 server, class_1657 player) { }

    /**
     * Runs each tick while the bow is drawn: it updates the model stage and fires a barrage volley
     * whenever the player's field_6012 counter is a multiple of 20.
     */
    public static void usageTick(class_1657 player, class_1799 stack, int remainingUseTicks) {
        if (player == null || player.method_31481() || !player.method_5805()) return;
        class_1937 world = player.method_37908();
        if (world.field_9236) return;
        class_3218 server = (class_3218) world;
        int max = 72000;
        int used = max - remainingUseTicks;
        float clamped = class_3532.method_15363(used, DRAW_MIN_TICKS, DRAW_MAX_TICKS);
        float pull = (clamped - DRAW_MIN_TICKS) / (DRAW_MAX_TICKS - DRAW_MIN_TICKS);
        // Maps draw progress to three model stages; for example, 30 ticks drawn gives pull ≈ 0.41,
        // which falls in the middle band and selects 62.
        int stage = pull < 0.33f ? 61 : (pull < 0.66f ? 62 : 63);
        // Writes only the fourth list of the component, replacing any previous value, and
        // resetModel later restores it.
        stack.method_57379(class_9334.field_49637,
                new class_9280(List.of(), List.of(), List.of(), List.of(stage)));
        if (player.field_6012 % 20 == 0) {
            // Counts volleys per player across draws, since nothing in this method resets it; the
            // modulo below uses this running count.
            int count = BARRAGE_SHOTS.getOrDefault(player.method_5667(), 0) + 1;
            BARRAGE_SHOTS.put(player.method_5667(), count);
            class_243 eye = player.method_33571();
            spawnBarrageTrail(server, player);
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15187, class_3419.field_15248, 0.7f, 1.0f);
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15081, class_3419.field_15248, 0.8f, 1.2f);
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14745, class_3419.field_15248, 0.8f, 0.9f);
            // Every third volley fires a five-arrow spread
            if (count % 3 == 0) {
                // Offsets of -2..2 times 7.5 give yaw spreads of -15, -7.5, 0, 7.5 and 15 degrees,
                // each arrow aimed by its own unit direction vector.
                for (int i = -2; i <= 2; i++) {
                    float yaw = player.method_36454() + i * 7.5f;
                    class_243 spreadDir = class_243.method_1030(player.method_36455(), yaw).method_1029();
                    FrostArrowEntity arrow = new FrostArrowEntity(server, player);
                    arrow.method_23327(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
                    arrow.method_7485(spreadDir.field_1352, spreadDir.field_1351, spreadDir.field_1350, 2.6f, 0.6f);
                    arrow.method_7438(BASE_DAMAGE);
                    // Spread arrows pierce up to 1000 times, while the single volley arrows below
                    // stop after 3.
                    arrow.setMaxPierces(1_000);
                    arrow.setLifetimeTicks(80);
                    arrow.setFrostArrow(true);
                    server.method_8649(arrow);
                }
            } else {
                FrostArrowEntity arrow = new FrostArrowEntity(server, player);
                arrow.method_23327(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
                arrow.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, 2.6f, 0.9f);
                arrow.method_7438(BASE_DAMAGE);
                arrow.setMaxPierces(3);
                arrow.setLifetimeTicks(80);
                arrow.setFrostArrow(true);
                server.method_8649(arrow);
            }
        }
    }

    /**
     * Puts the model component back to the resting value after charging has changed it.
     */
    public static void resetModel(class_1799 stack) {
        stack.method_57379(class_9334.field_49637,
                new class_9280(List.of(), List.of(), List.of(), List.of(6)));
    }

    // ================= Ice Storm =================
    public static boolean activateIceStorm(class_1657 player, class_1799 stack) {
        // Returns true only when the storm starts, after the cooldown check passes and the cast
        // time is recorded; the area effects run in a task scheduled with delay 30.
        class_1937 world = player.method_37908();
        if (world.field_9236) return false;
        class_3218 server = (class_3218) world;
        long now = class_156.method_659();
        // A last value of 0 skips the cooldown; otherwise the remaining time is rounded up to
        // whole seconds. For example, 2500 ms since the last cast leaves 5500 ms, shown as 6s.
        long last = ICE_STORM_LAST_CAST.getLong(player.method_5667());
        if (last != 0 && (now - last) < ICE_STORM_COOLDOWN_MS) {
            long remMs = ICE_STORM_COOLDOWN_MS - (now - last);
            int sec = (int) Math.ceil(remMs / 1000.0);
            player.method_7353(class_2561.method_43470("§c⏱ [Ice Storm] §7CD: §e" + sec + "s"), true);
            return false;
        }
        // The cast time is recorded before any effect runs, so a second activation during the
        // delay is already on cooldown.
        ICE_STORM_LAST_CAST.put(player.method_5667(), now);
        player.method_6092(new class_1293(class_1294.field_5909, 30, 254, true, true));
        // Sounds
        world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14564, class_3419.field_15248, 0.8f, 0.8f);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ICE_SHOT, class_3419.field_15248, 0.8f, 0.6f);
        // The center is read when the task runs, so the storm is centred where the player stands
        // after the delay, not where they cast.
        TaskScheduler.schedule(server, () -> {
            // Freeze liquids and cover the area in snow
            class_2338 center = player.method_24515();
            int radius = 20;
            // The block pass covers 41 x 3 x 41 positions, one layer above and below the center,
            // while the entity box below reaches 20 blocks vertically.
            for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -1, -radius), center.method_10069(radius, 1, radius))) {
                class_2680 state = server.method_8320(pos);
                if (state.method_51176()) {
                    if (state.method_27852(class_2246.field_10164)) {
                        server.method_8652(pos, class_2246.field_10540.method_9564(), 2);
                    } else if (state.method_27852(class_2246.field_10382)) {
                        class_2338 above = pos.method_10084();
                        if (server.method_8320(above).method_26215()) {
                            server.method_8652(above, class_2246.field_10295.method_9564(), 2);
                        }
                    }
                }
                // This check re-reads the block after any liquid change above, so a newly placed
                // block can itself receive snow on top.
                class_2338 top = pos.method_10084();
                if (!server.method_8320(pos).method_45474() && server.method_8320(top).method_26215()) {
                    server.method_8652(top, class_2246.field_10477.method_9564(), 2);
                }
            }
            // Hit every living entity in radius
            List<class_1309> victims = server.method_8390(class_1309.class,
                    new class_238(center.method_10263() - radius, center.method_10264() - radius, center.method_10260() - radius,
                            center.method_10263() + radius, center.method_10264() + radius, center.method_10260() + radius),
                    class_1309::method_5805);
            // The caster is skipped, but every other living entity in the box is hit, including
            // other players.
            for (class_1309 e : victims) {
                if (e == player) continue;
                e.method_6092(new class_1293(class_1294.field_5909, 600, 254, true, true));
                // Deals half of the victim's maximum health in one hit, credited to the caster,
                // before the freeze cage is built.
                float half = e.method_6063() * 0.5f;
                e.method_64397(server, server.method_48963().method_48802(player), half);
                freezeEntity(server, e, 600, player);
                // This second effect of the same type is added after freezeEntity's stronger one,
                // with a lower amplifier and longer duration.
                e.method_6092(new class_1293(class_1294.field_5909, 1200, 1, true, true));
                // Schedules 300 tasks per victim, with delays 20, 40, ... 6000, each dealing 2
                // damage while the victim lives, for up to 600 damage in total.
                for (int t = 20; t <= 6000; t += 20) {
                    TaskScheduler.schedule(server, () -> {
                        if (e.method_5805()) {
                            e.method_64397(server, server.method_48963().method_48836(), 2.0f);
                        }
                    }, t);
                }
            }
            // Raise ice spikes elsewhere
            Random rand = new Random();
            // Thirty spikes fill an owner's spike queue, so a storm evicts that owner's older
            // spikes.
            for (int i = 0; i < 30; i++) {
                // nextInt(40) - 20 gives offsets from -20 to 19, so the spread leans one block
                // toward negative x and z.
                int dx = rand.nextInt(radius * 2) - radius;
                int dz = rand.nextInt(radius * 2) - radius;
                class_2338 base = center.method_10069(dx, 0, dz);
                spawnIceSpike(server, player, base.method_10084());
            }
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15078, class_3419.field_15248, 1.0f, 0.7f);
            world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14564, class_3419.field_15248, 1.0f, 0.6f);
        }, 30);
        return true;
    }

    // ================= Hit =================
    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        // Each hit adds one frostbite stack; addFrostbite also ignores the hit unless the attacker
        // is a player.
        if (world == null || target == null || attacker == null) return;
        if (world.field_9236) return;
        if (!(world instanceof class_3218 server)) return;
        // The attacker is passed as the source, so frostbite damage is later credited to that
        // player.
        addFrostbite(server, target, attacker, 1);
    }

    // ================= Idle Tick =================
    public static void tickIdle(class_1657 player) {
        // Runs each tick while the bow is idle: it applies the player buffs every call, damages
        // nearby entities every 20 ticks and places trail and platform blocks every 10 ticks.
        if (player == null || player.method_31481() || !player.method_5805()) return;
        if (player.method_37908().field_9236) return;
        class_3218 sw = (class_3218) player.method_37908();
        // Entities within 10 blocks horizontally and 6 vertically take 3 damage and a short effect
        // once per 20 ticks.
        if (player.field_6012 % 20 == 0) {
            // Passive freeze zone around the player
            List<class_1309> nearby = sw.method_8390(class_1309.class,
                    new class_238(player.method_23317() - 10, player.method_23318() - 6, player.method_23321() - 10,
                            player.method_23317() + 10, player.method_23318() + 6, player.method_23321() + 10),
                    e -> e.method_5805() && e != player);
            for (class_1309 e : nearby) {
                e.method_6092(new class_1293(class_1294.field_5909, 60, 2, true, true));
                e.method_64397(sw, sw.method_48963().method_48836(), 3.0f);
            }
        }
        // Both buffs are reapplied every call with durations of 40 and 60, so they stay active
        // only while this method keeps running.
        player.method_6092(new class_1293(class_1294.field_5898, 40, 9, true, true));
        player.method_6092(new class_1293(class_1294.field_5918, 60, 0, true, true));
        // Puts out fire on the player each tick the method runs.
        if (player.method_5809()) player.method_5646();
        // The trail needs the player to be sprinting, on the ground and not climbing, on a tick
        // that is a multiple of 10, with FORM6_BOW in the main hand.
        if (player.method_5624() && player.method_24828() && !player.method_6101() &&
                (player.field_6012 % 10 == 0) &&
                player.method_6047() != null && player.method_6047().method_31574(FormItems.FORM6_BOW)) {
            // Targets the block two below the player's block position, under the block they stand
            // on, and fills it only if it is air.
            class_2338 trailPos = player.method_24515().method_10087(2);
            class_2680 tState = sw.method_8320(trailPos);
            if (tState.method_26215()) {
                sw.method_8652(trailPos, class_2246.field_10295.method_9564(), 2);
                safeSpawn(sw, class_2398.field_28013, trailPos.method_10263() + 0.5, trailPos.method_10264() + 0.5, trailPos.method_10260() + 0.5, 5, 0.0, 0.0, 0.0, 0.0);
                // Removes the trail block after delay 200 only if it is still field_10295, so
                // blocks that replaced it in the meantime are kept.
                TaskScheduler.schedule(sw, () -> {
                    if (sw.method_8320(trailPos).method_27852(class_2246.field_10295)) {
                        sw.method_22352(trailPos, false);
                    }
                }, 200);
            }
        }
        // Looking up (pitch below -30) targets one block below the feet, and looking down (pitch
        // above 30) targets two; pitch between these places nothing.
        if (player.field_6012 % 10 == 0) {
            float pitch = player.method_36455();
            class_2338 targetPos = null;
            if (pitch < -30f) targetPos = player.method_24515().method_10087(1);
            else if (pitch > 30f) targetPos = player.method_24515().method_10087(2);
            if (targetPos != null) {
                class_2680 at = sw.method_8320(targetPos);
                if (at.method_26215() || at.method_27852(class_2246.field_10382)) {
                    class_2338 support = targetPos.method_10074();
                    class_2680 supportState = sw.method_8320(support);
                    // A block is placed only when the position below passes either of the two
                    // solidity checks.
                    boolean solidBelow = supportState.method_26212(sw, support) || supportState.method_26234(sw, support);
                    if (solidBelow) {
                        // An immutable copy is used as the map key, because later get and remove
                        // calls rely on it staying equal.
                        class_2338 keyPos = targetPos.method_10062();
                        // While a platform entry exists, the same position is not refilled, which
                        // also avoids extending its expiry.
                        if (!ICE_PLATFORMS.containsKey(keyPos)) {
                            sw.method_8652(keyPos, class_2246.field_10225.method_9564(), 2);
                            // Expiry is stored in world-time ticks, unlike the millisecond clocks
                            // used elsewhere, and is 100 ticks after placement.
                            long expireTick = sw.method_8510() + 100;
                            ICE_PLATFORMS.put(keyPos, expireTick);
                            // The block is removed only if it is still field_10225, but the map
                            // entry is cleared whenever the expiry check passes.
                            TaskScheduler.schedule(sw, () -> {
                                Long exp = ICE_PLATFORMS.get(keyPos);
                                if (exp == null || sw.method_8510() >= exp) {
                                    if (sw.method_8320(keyPos).method_27852(class_2246.field_10225)) {
                                        sw.method_22352(keyPos, false);
                                    }
                                    ICE_PLATFORMS.remove(keyPos);
                                }
                            }, 100);
                        }
                    }
                }
            }
        }
        if (player.field_6012 % 20 == 0) {
        }
    }

    // ================= Frostbite =================
    public static void addFrostbite(class_3218 world, class_1309 target, class_1297 source, int amount) {
        // Returns without change for null arguments, sources that are not players, or dead
        // targets.
        if (world == null || target == null || source == null) return;
        if (!(source instanceof class_1657 owner)) return;
        if (!target.method_5805()) return;
        UUID id = target.method_5667();
        long now = class_156.method_659();
        // An existing entry is reused, and its world and owner are overwritten with the latest
        // hit's, so damage follows the most recent attacker.
        FrostbiteData data = FROSTBITE.computeIfAbsent(id, uuid -> new FrostbiteData(world.method_27983(), owner.method_5667(), 0, now, now));
        data.worldKey = world.method_27983();
        data.ownerId = owner.method_5667();
        // Clamping to 0..5 means hits at full stacks do not raise the count, but they still
        // refresh appliedMs and retrigger the freeze below.
        data.stacks = class_3532.method_15340(data.stacks + amount, 0, FROSTBITE_MAX_STACKS);
        data.appliedMs = now;
        // Resetting lastTickMs here makes the next frostbite damage tick wait a full interval
        // after the freeze.
        if (data.stacks >= FROSTBITE_MAX_STACKS) {
            freezeEntity(world, target, 60, owner);
            data.lastTickMs = now;
        }
    }

    public static int getFrostbiteStacks(class_1309 entity) {
        // Returns 0 when there is no entry, including after tickFrostbite has dropped expired or
        // dead targets.
        FrostbiteData data = FROSTBITE.get(entity.method_5667());
        return data == null ? 0 : data.stacks;
    }

    // ================= Freeze & Cage =================
    public static void freezeEntity(class_3218 world, class_1309 target, int durationTicks, class_1297 source) {
        // Only freezes when the source is a player; that player is credited with the 2 damage at
        // the end of the freeze.
        if (!(source instanceof class_1657 owner)) return;
        if (!target.method_5805()) return;
        target.method_6092(new class_1293(class_1294.field_5909, durationTicks, 254, true, true));
        target.method_6092(new class_1293(class_1294.field_5913, durationTicks, 250, true, true));
        target.method_6092(new class_1293(class_1294.field_5907, durationTicks, 1, true, false));
        List<class_2338> placed = new ArrayList<>();
        class_2338 base = target.method_24515();
        // Covers a 3 x 3 x 3 box from the target's block upward, at most 27 positions, filling
        // only replaceable ones, including the space the target occupies.
        for (class_2338 pos : class_2338.method_10097(base.method_10069(-1, 0, -1), base.method_10069(1, 2, 1))) {
            if (!world.method_8320(pos).method_45474()) continue;
            world.method_8652(pos, class_2246.field_10295.method_9564(), 2);
            // The iterated position is copied because the scheduled removal reads this list later.
            placed.add(pos.method_10062());
        }
        // Schedules one particle task per second of the freeze: 600 ticks gives 30 tasks, and 60
        // ticks gives 3, with at least 1.
        int seconds = Math.max(1, durationTicks / 20);
        for (int s = 1; s <= seconds; s++) {
            TaskScheduler.schedule(world, () -> {
                if (!target.method_5805()) return;
                try {
                    world.method_65096(class_2398.field_11230, target.method_23317(), Math.floor(target.method_23318()), target.method_23321(), 3, 0, 0, 0, 0);
                } catch (Exception e) {
                }
            }, s * 20);
        }
        world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), class_3417.field_27853, class_3419.field_15248, 0.7f, 1.0f);
        // Each call removes only the positions it placed, so overlapping freezes each clean up
        // their own blocks.
        TaskScheduler.schedule(world, () -> {
            removeIceCage(world, placed, target);
            if (target.method_5805()) {
                target.method_64397(world, world.method_48963().method_48802(owner), 2.0f);
            }
        }, durationTicks);
    }

    /**
     * Skips any position whose block has changed since placement, then bursts particles at
     * mid-height of the target.
     */
    private static void removeIceCage(class_3218 world, List<class_2338> placed, class_1309 target) {
        for (class_2338 pos : placed) {
            class_2680 state = world.method_8320(pos);
            if (state.method_27852(class_2246.field_10295)) {
                world.method_22352(pos, false);
            }
        }
        safeSpawn(world, class_2398.field_11204, target.method_23317(), target.method_23318() + target.method_17682() * 0.5, target.method_23321(), 12, 0.4, 0.6, 0.4, 0.05);
    }

    public static void freezeImpactArea(class_3218 world, class_2338 center, boolean wide) {
        // Wide mode covers a 17 x 2 x 17 area, and narrow mode covers 5 x 2 x 5.
        int radius = wide ? 8 : 2;
        // Liquid changes here are left in place, and only the snow placed on top is scheduled for
        // removal.
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -1, -radius), center.method_10069(radius, 0, radius))) {
            class_2680 state = world.method_8320(pos);
            if (state.method_51176()) {
                if (state.method_27852(class_2246.field_10164)) {
                    world.method_8652(pos, class_2246.field_10540.method_9564(), 2);
                } else if (state.method_27852(class_2246.field_10382)) {
                    class_2338 above = pos.method_10084();
                    if (world.method_8320(above).method_26215()) {
                        world.method_8652(above, class_2246.field_10295.method_9564(), 2);
                    }
                }
            }
            class_2338 top = pos.method_10084();
            if (!world.method_8320(pos).method_45474() && world.method_8320(top).method_26215()) {
                world.method_8652(top, class_2246.field_10477.method_9564(), 2);
                // The snow is removed after delay 300 only if it is still there.
                TaskScheduler.schedule(world, () -> {
                    if (world.method_8320(top).method_27852(class_2246.field_10477)) {
                        world.method_22352(top, false);
                    }
                }, 300);
            }
        }
    }

    // ================= Ice Spike =================
    public static void spawnIceSpike(class_3218 world, class_1657 owner, class_2338 origin) {
        // Nothing happens if the origin is not replaceable; the upper block is added only where
        // its own position is replaceable.
        if (!world.method_8320(origin).method_45474()) return;
        world.method_8652(origin, class_2246.field_10225.method_9564(), 2);
        class_2338 top = origin.method_10084();
        if (world.method_8320(top).method_45474()) {
            world.method_8652(top, class_2246.field_10225.method_9564(), 2);
        }
        safeSpawn(world, class_2398.field_28013, origin.method_10263() + 0.5, origin.method_10264() + 1.0, origin.method_10260() + 0.5, 5, 0.0, 0.0, 0.0, 0.0);
        world.method_43128(null, origin.method_10263(), origin.method_10264(), origin.method_10260(), class_3417.field_27851, class_3419.field_15248, 0.9f, 1.1f);
        // The queue is created on first use per owner, and tickIceSpikes drops it again once it is
        // empty.
        Deque<IceSpike> queue = ACTIVE_SPIKES.computeIfAbsent(owner.method_5667(), u -> new ArrayDeque<>());
        long now = class_156.method_659();
        IceSpike spike = new IceSpike(origin.method_10062(), owner.method_5667(), world.method_27983(), now, now);
        queue.addLast(spike);
        // Each owner keeps at most thirty spikes, an Ice Storm's worth; the oldest melt first
        while (queue.size() > 30) {
            // Evicted spikes melt immediately through removeSpike, which also handles blocks that
            // are already gone.
            IceSpike old = queue.pollFirst();
            if (old != null) {
                removeSpike(world, old, true);
            }
        }
    }

    // ================= Ticks =================
    private static void tickFrostbite(class_3218 world, long now) {
        // Returning true from the lambda drops the entry; entries from other worlds are kept for
        // that world's own tick.
        FROSTBITE.entrySet().removeIf(entry -> {
            FrostbiteData data = entry.getValue();
            if (!data.worldKey.equals(world.method_27983())) return false;
            class_1297 raw = world.method_66347(entry.getKey());
            // An entity that is missing from this world or dead loses its frostbite entry.
            if (!(raw instanceof class_1309 entity) || !entity.method_5805()) return true;
            // An entry expires 12000 ms after the last stack was added, not after it was created.
            if (now - data.appliedMs > FROSTBITE_DURATION_MS || data.stacks <= 0) return true;
            // For example, an entry created at t=0 deals its first damage at 3000 ms and then
            // every 3000 ms until it expires.
            if (now - data.lastTickMs >= FROSTBITE_TICK_INTERVAL_MS) {
                data.lastTickMs = now;
                // If the owner is not found in this world, the damage falls back to a generic
                // source.
                class_1657 owner = world.method_18470(data.ownerId);
                if (owner != null) {
                    entity.method_64397(world, world.method_48963().method_48802(owner), data.stacks);
                } else {
                    entity.method_64397(world, world.method_48963().method_48836(), data.stacks);
                }
                world.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), class_3417.field_15060, class_3419.field_15248, 0.2f, 0.8f);
            }
            return false;
        });
    }

    private static void tickIceSpikes(class_3218 world, long now) {
        // Expired spikes are pruned first, then an owner whose queue is now empty is removed.
        ACTIVE_SPIKES.entrySet().removeIf(entry -> {
            Deque<IceSpike> queue = entry.getValue();
            queue.removeIf(spike -> processSpike(world, spike, now));
            return queue.isEmpty();
        });
    }

    /**
     * Returns true when the spike should leave its queue, which happens only when its lifetime has
     * expired.
     */
    private static boolean processSpike(class_3218 world, IceSpike spike, long now) {
        if (!spike.worldKey.equals(world.method_27983())) return false;
        // Expired spikes are melted in this world; spikes from other worlds are skipped above
        // until their own world ticks.
        if (now - spike.spawnMs >= ICE_SPIKE_LIFETIME_MS) {
            removeSpike(world, spike, true);
            return true;
        }
        // Pulses hit every living entity in the 1 x 2 x 1 column the spike occupies, at most once
        // every 500 ms.
        if (now - spike.lastPulseMs >= ICE_SPIKE_PULSE_MS) {
            spike.lastPulseMs = now;
            class_238 box = new class_238(spike.basePos.method_10263(), spike.basePos.method_10264(), spike.basePos.method_10260(),
                    spike.basePos.method_10263() + 1, spike.basePos.method_10264() + 2, spike.basePos.method_10260() + 1);
            List<class_1309> entities = world.method_8390(class_1309.class, box, class_1309::method_5805);
            for (class_1309 living : entities) {
                living.method_64397(world, world.method_48963().method_48836(), 2.5f);
                living.method_6092(new class_1293(class_1294.field_5909, 40, 4, true, true));
                // When the owner is not in this world the source is null, and addFrostbite then
                // adds no stack.
                addFrostbite(world, living, world.method_18470(spike.ownerId), 1);
            }
        }
        // Particles use world time, so they appear every 10 ticks independently of the pulse
        // clock.
        if (world.method_8510() % 10 == 0) {
            safeSpawn(world, class_2398.field_28013, spike.basePos.method_10263() + 0.5, spike.basePos.method_10264() + 1.2, spike.basePos.method_10260() + 0.5, 5, 0.0, 0.0, 0.0, 0.0);
        }
        return false;
    }

    /**
     * Each block is removed only if it is still field_10225; with melt set, the base is refilled
     * with field_10382.
     */
    private static void removeSpike(class_3218 world, IceSpike spike, boolean melt) {
        class_2338 base = spike.basePos;
        if (world.method_8320(base).method_27852(class_2246.field_10225)) {
            world.method_22352(base, false);
            if (melt) {
                world.method_8652(base, class_2246.field_10382.method_9564(), 2);
            }
        }
        class_2338 top = base.method_10084();
        if (world.method_8320(top).method_27852(class_2246.field_10225)) {
            world.method_22352(top, false);
        }
        safeSpawn(world, class_2398.field_11204, base.method_10263() + 0.5, base.method_10264() + 0.5, base.method_10260() + 0.5, 10, 0.35, 0.35, 0.35, 0.04);
        world.method_43128(null, base.method_10263(), base.method_10264(), base.method_10260(), class_3417.field_15102, class_3419.field_15245, 0.6f, 1.2f);
    }

    /**
     * Mutable per-target record that addFrostbite and tickFrostbite update in place.
     */
    private static final class FrostbiteData {
        class_5321<class_1937> worldKey;
        UUID ownerId;
        int stacks;
        long appliedMs;
        long lastTickMs;

        FrostbiteData(class_5321<class_1937> worldKey, UUID ownerId, int stacks, long appliedMs, long lastTickMs) {
            this.worldKey = worldKey;
            this.ownerId = ownerId;
            this.stacks = stacks;
            this.appliedMs = appliedMs;
            this.lastTickMs = lastTickMs;
        }
    }

    /**
     * Everything except lastPulseMs is fixed when the spike is created; processSpike advances
     * lastPulseMs on each pulse.
     */
    private static final class IceSpike {
        final class_2338 basePos;
        final UUID ownerId;
        final class_5321<class_1937> worldKey;
        final long spawnMs;
        long lastPulseMs;

        IceSpike(class_2338 basePos, UUID ownerId, class_5321<class_1937> worldKey, long spawnMs, long lastPulseMs) {
            this.basePos = basePos;
            this.ownerId = ownerId;
            this.worldKey = worldKey;
            this.spawnMs = spawnMs;
            this.lastPulseMs = lastPulseMs;
        }
    }

    private record IceSpikeHolder(UUID owner, Deque<IceSpike> spikes) {
    }

    private static void safeSpawn(class_3218 server, class_2394 type,
                                  double x, double y, double z,
                                  int count, double dx, double dy, double dz, double speed) {
        // Types outside the four listed are skipped silently, and any exception from spawning is
        // swallowed.
        if (server == null) return;
        try {
            // Only a fixed set of particle types is spawned
            if (type == class_2398.field_28013
                    || type == class_2398.field_11230
                    || type == class_2398.field_11204
                    || type == class_2398.field_11236) {
                server.method_65096(type, x, y, z, count, dx, dy, dz, speed);
            }
        } catch (Exception ignored) {
            // particles must never crash the server
        }
    }
}
