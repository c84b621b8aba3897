/*
 * Implements a katana combat form through static methods and static per-UUID maps of wall-clock
 * timestamps and counters, shared by every world. Swing, equip and charge entry points write
 * timestamps into DRAW_WINDOWS, CHARGE_UNTIL and DASH_UNTIL. onPostHit reads them to choose a
 * quick-strike, dash-burst or plain-hit path. tryTenshinKassatsu schedules area waves and a
 * delayed finalizeTenshin, which moves the player along the look direction and damages everything
 * on the path. Each public entry point returns early unless its world is a class_3218, and most
 * call ensureCleanupTask, whose repeating task prunes expired entries and applies bleed damage.
 */
package teltenex.form;

import teltenex.component.CrazySlotsComponents;
import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2784;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * Holds no instance state. Every field is a static map keyed by UUID, so data for one player
 * carries over between worlds and between calls.
 */
public final class Form7Katana {
    private Form7Katana() {}

    /**
     * The quick-strike window in milliseconds. It is measured from the timestamp in DRAW_WINDOWS,
     * which each swing and the first equip set to the current time.
     */
    private static final long QUICK_DRAW_WINDOW_MS = 500L;
    /**
     * A DRAW_WINDOWS entry older than this is removed by cleanupExpired. Removing it also releases
     * the matching LAST_SWING_TICK entry.
     */
    private static final long ENTRY_EXPIRY_MS = 10000L;
    /**
     * The length of the Tenshin charge phase. cleanupExpired also uses it as the grace period
     * after CHARGE_UNTIL passes before the entry is dropped.
     */
    private static final long CHARGE_DURATION_MS = 1000L;
    /**
     * A hit that lands within this time after finalizeTenshin counts as a dash burst in onPostHit.
     */
    private static final long DASH_VISUAL_WINDOW_MS = 400L;
    /**
     * The farthest distance findBestDestination tries. It then steps down one block at a time to a
     * minimum of 1.
     */
    private static final double DASH_DISTANCE = 20.0;
    /**
     * Horizontal padding added on each side of the dash-path box in damageDashPath.
     */
    private static final double DASH_WIDTH = 1.6;

    /**
     * Each of these maps stores either an end time or a start time in milliseconds, or a counter.
     * A missing key reads as the default set in the static block, so 0 means "never set"
     * throughout the class.
     */
    private static final Object2LongOpenHashMap<UUID> DRAW_WINDOWS = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> CHARGE_UNTIL = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> DASH_UNTIL = new Object2LongOpenHashMap<>();
    private static final Object2IntOpenHashMap<UUID> LAST_SWING_TICK = new Object2IntOpenHashMap<>();
    private static final Object2IntOpenHashMap<UUID> CHARGE_TASK_IDS = new Object2IntOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> EQUIP_READY_UNTIL = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> REFLECT_COOLDOWN_UNTIL = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> BLEED_UNTIL = new Object2LongOpenHashMap<>();
    /**
     * Maps each bleeding victim's UUID to the UUID of the player who caused the bleed.
     * cleanupExpired keeps its keys in step with BLEED_UNTIL.
     */
    private static final HashMap<UUID, UUID> BLEED_SOURCE = new HashMap<>();
    private static final Object2LongOpenHashMap<UUID> LAST_ATTACK_MS = new Object2LongOpenHashMap<>();
    private static final Object2IntOpenHashMap<UUID> HIT_STREAK = new Object2IntOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> STREAK_EXPIRES_AT = new Object2LongOpenHashMap<>();
    private static final Object2IntOpenHashMap<UUID> KILL_STREAK = new Object2IntOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> LAST_STAND_UNTIL = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> LAST_STAND_USED_AT = new Object2LongOpenHashMap<>();

    private static final int AFTERIMAGE_COUNT = 10;
    /**
     * Keeps one repeating cleanup task per server world. The map is concurrent, but the fastutil
     * maps above are not synchronized.
     */
    private static final ConcurrentHashMap<class_3218, Integer> CLEANUP_TASKS = new ConcurrentHashMap<>();

    static {
        DRAW_WINDOWS.defaultReturnValue(0L);
        CHARGE_UNTIL.defaultReturnValue(0L);
        DASH_UNTIL.defaultReturnValue(0L);
        // The default is Integer.MIN_VALUE so that a player's first swing can never equal a stored
        // tick and be skipped as a duplicate.
        LAST_SWING_TICK.defaultReturnValue(Integer.MIN_VALUE);
        CHARGE_TASK_IDS.defaultReturnValue(0);
        EQUIP_READY_UNTIL.defaultReturnValue(0L);
        REFLECT_COOLDOWN_UNTIL.defaultReturnValue(0L);
        BLEED_UNTIL.defaultReturnValue(0L);
        LAST_ATTACK_MS.defaultReturnValue(0L);
        HIT_STREAK.defaultReturnValue(0);
        STREAK_EXPIRES_AT.defaultReturnValue(0L);
        KILL_STREAK.defaultReturnValue(0);
        LAST_STAND_UNTIL.defaultReturnValue(0L);
        LAST_STAND_USED_AT.defaultReturnValue(0L);
    }

    /**
     * Clamps count to at most 50 and always uses spread 0.3 and speed 0.01. Any exception from the
     * spawn call is swallowed, so a failed particle never breaks the combat logic around it.
     */
    private static void safeParticle(class_1937 world, class_2394 particle, double x, double y, double z, int count) {
        if (!(world instanceof class_3218 sw)) return;
        try {
            // Particles that would appear close in front of a player's eyes are moved behind that player
            for (class_1657 pe : sw.method_18456()) {
                class_243 eye = pe.method_33571();
                class_243 forward = pe.method_5828(1.0F).method_1029();
                class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                double dist = to.method_1033();
                // Only players whose eye is between 0.0001 and 3.0 blocks from the particle are
                // checked. The lower bound avoids normalizing a near-zero vector.
                if (!(dist > 0.0001) || !(dist <= 3.0)) continue;
                class_243 dir = to.method_1029();
                // A dot product above 0.5 means the particle lies within roughly 60 degrees of the
                // view direction. The spawn point then moves one block behind that player at foot
                // height, and only the first such player is used.
                if (forward.method_1026(dir) > 0.5) {
                    x = pe.method_23317() - forward.field_1352 * 1.0;
                    y = pe.method_23318();
                    z = pe.method_23321() - forward.field_1350 * 1.0;
                    break;
                }
            }
            // For example, the 200-count burst in onPostHit reaches this call as 50 particles.
            sw.method_65096(particle, x, y, z, Math.min(count, 50), 0.3, 0.3, 0.3, 0.01);
        } catch (Exception ignored) {}
    }

    // Spread and speed are ignored; the fixed values of the short overload are used
    private static void safeParticle(class_1937 world, class_2394 particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        safeParticle(world, particle, x, y, z, count);
    }

    /**
     * Expects attacker to be a living class_1657 and target to be alive. Otherwise it does
     * nothing. It reads the timestamps set by onSwingServer, ensureDrawWindowOnEquip and
     * finalizeTenshin to pick a branch.
     */
    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        if (!(world instanceof class_3218 serverWorld)) return;
        if (!(attacker instanceof class_1657 player) || target == null || !target.method_5805()) return;

        ensureCleanupTask(serverWorld);

        long now = System.currentTimeMillis();
        UUID playerId = player.method_5667();
        // Quick strike is true while now - start <= 500. For example, a start of 1000 and a now of
        // 1400 gives 400, which is true, while a now of 1600 is false. A start of 0 is always
        // false.
        boolean quickStrike = isWithinWindow(now, DRAW_WINDOWS.getLong(playerId), QUICK_DRAW_WINDOW_MS);
        // DASH_UNTIL holds an end time, so the two-argument isActive compares now against it
        // directly.
        boolean dashBurst = isActive(now, DASH_UNTIL.getLong(playerId));

        spawnSlashArc(serverWorld, player);

        // When both flags are true, the sounds come from the dash branch, but the damage and the
        // extras below follow the quick-strike path.
        if (quickStrike || dashBurst) {
            if (dashBurst) {
                playSoundSafe(serverWorld, player.method_19538(), ModSounds.FLASH_STEP, 1.0F, 1.0F);
                playSoundSafe(serverWorld, player.method_19538(), ModSounds.CRITICAL_STRIKE, 1.0F, 0.9F);
            } else {
                playSoundSafe(serverWorld, player.method_19538(), ModSounds.KATANA_DRAW, 0.8F, 1.2F);
                playSoundSafe(serverWorld, player.method_19538(), ModSounds.IAIJUTSU_SLASH, 0.95F, 1.05F);
            }
            serverWorld.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15001, class_3419.field_15248, 0.7F, 1.1F);
            serverWorld.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14865, class_3419.field_15248, 0.7F, 1.0F);
            // During a last stand, the multiplier triples every non-fixed damage value below. For
            // example, a dash-burst hit deals 40 * 3 = 120, while the 9999 quick-strike hit is
            // unaffected.
            boolean lastStandActive = isActive(System.currentTimeMillis(), LAST_STAND_UNTIL.getLong(playerId));
            float lsMul = lastStandActive ? 3.0f : 1.0f;
            // Only the 40 value reaches a damage call here, because a quick strike takes the fixed
            // 9999 branch below.
            float baseDamage = quickStrike ? 200.0F : 40.0F;
            if (quickStrike) {
                DamageUtil.safeDamage(world, target, player, 9999.0F);
            } else {
                DamageUtil.safeDamage(world, target, player, baseDamage * lsMul);
            }
            if (quickStrike) {
                player.method_6025(10.0f);
                safeParticle(serverWorld, class_2398.field_11208,
                        target.method_23317(), target.method_23323(0.5D), target.method_23321(), 20, 0.2, 0.2, 0.2, 0.02);
                class_243 start = player.method_33571();
                class_243 dir = player.method_5828(1.0F).method_1029();
                class_243 end = start.method_1019(dir.method_1021(8.0));
                // The box spans from the eye to 8 blocks ahead and is grown by 1.2 on every side.
                // The filter excludes the player, the main target, dead entities and entities for
                // which method_7325 is true.
                class_238 lineBox = new class_238(start, end).method_1009(1.2, 1.2, 1.2);
                List<class_1309> line = serverWorld.method_8390(class_1309.class, lineBox, e -> e != player && e != target && e.method_5805() && !e.method_7325());
                for (class_1309 e2 : line) {
                    DamageUtil.safeDamage(serverWorld, e2, player, 200.0f * lsMul);
                    // Each entity caught on the line also starts a 10-second bleed credited to
                    // this player.
                    applyBleed(serverWorld, player, e2, 10000L);
                    safeParticle(serverWorld, class_2398.field_11216,
                            e2.method_23317(), e2.method_23323(0.3D), e2.method_23321(), 10, 0.2, 0.2, 0.2, 0.0);
                }
                spawnSlashArc(serverWorld, player);

                safeParticle(serverWorld, class_2398.field_11207,
                    target.method_23317(), target.method_23323(0.5D), target.method_23321(), 100, 0.2, 0.2, 0.2, 0.02);

                safeParticle(serverWorld, class_2398.field_11216,
                    target.method_23317(), target.method_23323(0.5D), target.method_23321(), 150, 0.2, 0.2, 0.2, 0.02);

                safeParticle(serverWorld, class_2398.field_17909,
                    target.method_23317(), target.method_23323(0.5D), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                safeParticle(serverWorld, class_2398.field_17909,
                    target.method_23317(), target.method_23323(0.6D), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            }
            safeParticle(serverWorld, class_2398.field_11216,
                    target.method_23317(), target.method_23323(0.5D), target.method_23321(), 15, 0.15, 0.15, 0.15, 0.02);
            // Runs after the main damage so that the 30% health test sees the reduced health.
            attemptExecute(serverWorld, player, target);
            // Counts as a kill only if the target died during this call. KILL_STREAK is only
            // incremented here, and once it reaches 5 every kill also applies the second effect.
            if (!target.method_5805()) {
                int ks = KILL_STREAK.getInt(playerId) + 1;
                KILL_STREAK.put(playerId, ks);
                player.method_6092(new class_1293(class_1294.field_5904, 60, 5, false, false, true));
                if (ks >= 5) player.method_6092(new class_1293(class_1294.field_5913, 60, 4, false, false, true));
            }
            int streak = HIT_STREAK.getInt(playerId);
            long sExp = STREAK_EXPIRES_AT.getLong(playerId);
            // A streak older than 5 seconds, or one never started, restarts from 0. This hit then
            // makes it 1.
            if (sExp == 0 || now > sExp) streak = 0;
            streak++;
            HIT_STREAK.put(playerId, streak);
            STREAK_EXPIRES_AT.put(playerId, now + 5000L);
            // The third hit with gaps of 5 seconds or less deals a 600 bonus (times the
            // multiplier) and calls method_6025 with the value from method_6063. It then clears
            // the stored streak.
            if (streak >= 3) {
                DamageUtil.safeDamage(serverWorld, target, player, 600.0f * lsMul);
                safeParticle(serverWorld, class_2398.field_23114,
                        target.method_23317(), target.method_23323(0.5D), target.method_23321(), 200, 0.6, 0.6, 0.6, 0.02);
                player.method_6025(player.method_6063());
                HIT_STREAK.put(playerId, 0);
                STREAK_EXPIRES_AT.put(playerId, 0L);
            }
            // Uses the local streak, which is not cleared by the reset above. Streaks of 1, 2 and
            // 3 give levels 0, 1 and 1.
            int sp = Math.min(5, streak / 2);
            player.method_6092(new class_1293(class_1294.field_5904, 100, sp, false, false, true));
        } else {
            playSoundSafe(serverWorld, player.method_19538(), ModSounds.KATANA_DRAW, 0.6F, 1.7F);
            serverWorld.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14624, class_3419.field_15248, 0.7F, 0.5F);
            safeParticle(serverWorld, class_2398.field_11227,
                target.method_23317(), target.method_23323(0.5D), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            safeParticle(serverWorld, class_2398.field_11207,
                target.method_23317(), target.method_23323(0.5D), target.method_23321(), 15, 0.08, 0.08, 0.08, 0.015);
        }
    }

    /**
     * Returns false only when the world is not a class_3218. Otherwise it schedules three area
     * waves and the dash, sets the charge window, and returns true.
     */
    public static boolean tryTenshinKassatsu(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return false;

        ensureCleanupTask(server);

        class_243 tip = player.method_33571().method_1023(0.0, 0.1, 0.0).method_1019(player.method_5828(1.0F).method_1029().method_1021(1.2));
        for (int i = 0; i < 5; i++) safeParticle(server, class_2398.field_11215, tip.field_1352, player.method_23318() + 0.2, tip.field_1350, 1, 0.02, 0.02, 0.02, 0.01);

        // The box spans 12 blocks each way horizontally, 1 block below the player's position and 2
        // above. The position is read when each wave runs, not when this method is called.
        int radius = 12;
        for (int wave = 0; wave < 3; wave++) {
            // The waves are scheduled with delays of 0, 5 and 10 through TaskScheduler. Each wave
            // deals 24 damage to every living entity in the box except the player.
            int delay = wave * 5;
            TaskScheduler.schedule(server, () -> {
                spawnSlashArcWithCount(server, player, 12);
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14706, class_3419.field_15248, 0.7F, 1.0F);
                world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15001, class_3419.field_15248, 0.7F, 1.15F);
                class_238 box = new class_238(player.method_23317() - radius, player.method_23318() - 1.0, player.method_23321() - radius,
                                  player.method_23317() + radius, player.method_23318() + 2.0, player.method_23321() + radius);
                List<class_1309> victims = server.method_8390(class_1309.class, box, e -> e.method_5805() && e != player);
                for (class_1309 v : victims) {
                    DamageUtil.safeDamage(server, v, player, 24.0f);
                }
            }, delay);
        }

        UUID id = player.method_5667();
        CHARGE_UNTIL.put(id, System.currentTimeMillis() + CHARGE_DURATION_MS);
        // The task ID is stored so that tickCharge or finalizeTenshin can cancel it. If
        // CHARGE_UNTIL lapses and tickCharge runs before this task fires, the ID is passed to
        // TaskScheduler.cancel.
        CHARGE_TASK_IDS.put(id, TaskScheduler.schedule(server, () -> finalizeTenshin(server, id), 15));
        return true;
    }

    /**
     * Expected to run repeatedly. It makes sure the reach modifier exists, handles the one-shot
     * last stand, and runs the block-and-reflect check.
     */
    public static void tickPassives(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        ensureCleanupTask(server);

        try {
            class_1324 inst = player.method_5996(class_5134.field_47759);
            if (inst != null) {
                class_2960 id = class_2960.method_60655("crazy-slots-zzprrpyz", "katana_reach");
                // The lookup by identifier prevents a second modifier of 3.0 from being added on
                // each call.
                boolean has = inst.method_6199(id) != null;
                if (!has) {
                    inst.method_26837(new class_1322(id, 3.0, class_1322.class_1323.field_6328));
                }
            }
        } catch (Exception ignored) {}

        // Last stand fires once per drop below 30%. For example, with a max of 20, a health of 5
        // gives 0.25 and fires. Staying low does nothing more, and healing to 6 (0.30) clears
        // LAST_STAND_USED_AT, so the next drop fires again.
        float ratio = player.method_6032() / player.method_6063();
        UUID idLS = player.method_5667();
        if (ratio < 0.30f && LAST_STAND_USED_AT.getLong(idLS) == 0L) {
            LAST_STAND_UNTIL.put(idLS, System.currentTimeMillis() + 10000L);
            LAST_STAND_USED_AT.put(idLS, System.currentTimeMillis());
            player.method_6092(new class_1293(class_1294.field_5910, 200, 9, false, false, true));
            player.method_6092(new class_1293(class_1294.field_5907, 200, 2, false, false, true));
            player.method_7353(class_2561.method_43470("§5§lLAST STAND!"), true);
        } else if (ratio >= 0.30f) {
            LAST_STAND_USED_AT.removeLong(idLS);
        }

        UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        long lastAtk = LAST_ATTACK_MS.getLong(id);
        // Blocking needs method_5715 to be true, no swing in the last 500 ms (or none ever
        // recorded), and field_6252 to be false.
        boolean bushidoBlocking = player.method_5715() && (lastAtk == 0L || now - lastAtk >= 500L) && !player.field_6252;
        if (bushidoBlocking) {
            player.method_6092(new class_1293(class_1294.field_5907, 6, 1, false, false, true));
            // A reflect needs the cooldown to have passed and an attacker returned by method_6065.
            // After it fires, the next reflect is blocked for 1000 ms.
            if (now > REFLECT_COOLDOWN_UNTIL.getLong(id)) {
                class_1309 attacker = player.method_6065();
                if (attacker != null && attacker.method_5805()) {
                    float reflectDamage = 12.0f;
                    DamageUtil.safeDamage(server, attacker, player, reflectDamage);
                    // 0.01745 is about π/180 and converts the angle from method_36454 from degrees
                    // to radians, which sets the knockback direction.
                    attacker.method_6005(1.2f, Math.sin(player.method_36454() * 0.01745f), -Math.cos(player.method_36454() * 0.01745f));
                    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15150, class_3419.field_15248, 0.7F, 1.0F);
                    REFLECT_COOLDOWN_UNTIL.put(id, now + 1000L);
                }
            }
        }
    }

    /**
     * Expected to run repeatedly. It draws the charge and dash visuals while each window is
     * active, and clears each window once it has passed.
     */
    public static void tickCharge(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        ensureCleanupTask(server);

        UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        long chargeUntil = CHARGE_UNTIL.getLong(id);
        if (isActive(now, chargeUntil)) {
            // Draws on every fourth value of field_6012. Each of the 6 points advances theta by 12
            // * 0.314 ≈ 3.77 radians around a circle of radius 0.9.
            if (player.field_6012 % 4 == 0) {
                double r = 0.9;
                for (int i = 0; i < 6; i++) {
                    double theta = (player.field_6012 + i * 12) * 0.314;
                    double px = player.method_23317() + Math.cos(theta) * r;
                    double pz = player.method_23321() + Math.sin(theta) * r;
                    safeParticle(server, class_2398.field_11207, px, player.method_23318() + 0.9, pz, 1, 0.02, 0.12, 0.02, 0.0);
                }
                safeParticle(server, class_2398.field_11205, player.method_23317(), player.method_23323(0.0), player.method_23321(), 4, 0.2, 0.2, 0.2, 0.01);
            }
        } else if (chargeUntil != 0L) {
            CHARGE_UNTIL.removeLong(id);
            cancelChargeTask(id);
        }

        long dashUntil = DASH_UNTIL.getLong(id);
        if (isActive(now, dashUntil)) {
            if (player.field_6012 % 2 == 0) {
                safeParticle(server, class_2398.field_11208, player.method_23317(), player.method_23323(0.4), player.method_23321(), 8, 0.25, 0.2, 0.25, 0.08);
            }
        } else if (dashUntil != 0L && now > dashUntil) {
            DASH_UNTIL.removeLong(id);
        }
    }

    /**
     * A second call on the same value of field_6012 returns at once. This keeps one swing from
     * sound and particles being doubled.
     */
    public static void onSwingServer(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        ensureCleanupTask(server);

        UUID id = player.method_5667();
        int tick = player.field_6012;
        int last = LAST_SWING_TICK.getInt(id);
        if (last == tick) return;
        LAST_SWING_TICK.put(id, tick);

        long now = System.currentTimeMillis();
        LAST_ATTACK_MS.put(id, now);
        // Each swing reopens the quick-strike window, so an onPostHit within 500 ms of a swing
        // takes the quick-strike path. It also postpones blocking in tickPassives for 500 ms.
        DRAW_WINDOWS.put(id, now);

        // The pitch is randomized between 0.9 and 1.1.
        float pitch = 0.9F + server.field_9229.method_43057() * 0.2F;
        server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            ModSounds.KATANA_SLASH, class_3419.field_15248, 0.7F, pitch);

        class_243 start = player.method_33571();
        class_243 dir = player.method_5828(1.0F).method_1029();
        class_243 end = start.method_1019(dir.method_1021(3.5));
        spawnLineParticles(server, start, end, class_2398.field_11207, 15, 0.015);
        safeParticle(server, class_2398.field_11227, end.field_1352, end.field_1351, end.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
    }

    public static void playTenshinPreview(class_1657 player) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        if (player.field_6012 % 5 != 0) return;

        class_243 from = player.method_19538();
        class_243 dir = player.method_5828(1.0F).method_1029();
        class_243 to = from.method_1019(dir.method_1021(3.0));
        spawnLineParticles(server, from.method_1031(0, 1.2, 0), to.method_1031(0, 1.2, 0), class_2398.field_11214, 10, 0.02);
    }

    /**
     * The task ID is removed first so that a later tickCharge does not try to cancel a task that
     * is already running. If the player cannot be found by UUID or is dead, only the charge window
     * is cleared.
     */
    private static void finalizeTenshin(class_3218 server, UUID playerId) {
        cancelChargeTask(playerId);

        class_1657 player = server.method_18470(playerId);
        if (player == null || !player.method_5805()) {
            CHARGE_UNTIL.removeLong(playerId);
            return;
        }

        long now = System.currentTimeMillis();
        CHARGE_UNTIL.removeLong(playerId);

        class_243 start = player.method_19538();
        class_243 dir = player.method_5828(1.0F).method_1029();
        class_243 dest = findBestDestination(server, player, dir, DASH_DISTANCE);
        // If no landing spot exists, the player stays in place, but the effects and the path
        // damage still apply over a zero-length path.
        if (dest == null) {
            dest = start;
        }

        spawnDashParticles(server, start, dest);
        // After the move, field_6017 is zeroed, the velocity is reset to class_243.field_1353, and
        // field_6007 is set.
        player.method_5859(dest.field_1352, dest.field_1351, dest.field_1350);
        player.field_6017 = 0.0;
        player.method_18799(class_243.field_1353);
        player.field_6007 = true;
        player.method_6092(new class_1293(class_1294.field_5907, 8, 254, false, false, true));

        if (ModSounds.KATANA_SOUNDS != null) {
            server.method_43128(null, dest.field_1352, dest.field_1351, dest.field_1350, ModSounds.KATANA_SOUNDS, class_3419.field_15248, 0.7F, 1.0F);
        } else {
            server.method_43128(null, dest.field_1352, dest.field_1351, dest.field_1350, class_3417.field_14879, class_3419.field_15248, 0.7F, 1.0F);
            server.method_43128(null, dest.field_1352, dest.field_1351, dest.field_1350, class_3417.field_14956, class_3419.field_15248, 0.7F, 1.2F);
        }

        player.method_6092(new class_1293(class_1294.field_5904, 200, 4, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5910, 200, 3, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5907, 200, 2, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5905, 60, 0, false, false, true));

        // The path is damaged after the move, using the start and end points captured before it.
        damageDashPath(server, player, start, dest);
        // Opens the dash-burst window that onPostHit checks for the next 400 ms.
        DASH_UNTIL.put(playerId, now + DASH_VISUAL_WINDOW_MS);
    }

    /**
     * Builds a box around the straight path from the corners of its endpoints, extends it 1 block
     * down and 1.5 up, then pads it by 1.6 horizontally and 0.5 vertically.
     */
    private static void damageDashPath(class_3218 server, class_1657 player, class_243 start, class_243 end) {
        class_243 min = new class_243(Math.min(start.field_1352, end.field_1352), Math.min(start.field_1351, end.field_1351) - 1.0, Math.min(start.field_1350, end.field_1350));
        class_243 max = new class_243(Math.max(start.field_1352, end.field_1352), Math.max(start.field_1351, end.field_1351) + 1.5, Math.max(start.field_1350, end.field_1350));
        class_238 path = new class_238(min, max).method_1009(DASH_WIDTH, 0.5, DASH_WIDTH);
        List<class_1309> victims = server.method_8390(class_1309.class, path, entity -> entity != player && entity.method_5805() && !entity.method_7325());
        for (class_1309 victim : victims) {
            boolean wasAlive = victim.method_5805();
            DamageUtil.safeDamage(server, victim, player, 150.0f);
            victim.method_5639(10.0F);
            // The knockback uses the opposite sign pattern from the reflect in tickPassives, with
            // the yaw converted to radians by 0.01745.
            victim.method_6005(2.5, -Math.sin(player.method_36454() * 0.01745f), Math.cos(player.method_36454() * 0.01745f));
            applyBleed(server, player, victim, 10000L);
            safeParticle(server, class_2398.field_11208,
                victim.method_23317(), victim.method_23323(0.4), victim.method_23321(), 12, 0.35, 0.35, 0.35, 0.12);
            // A victim killed by this dash resets the ability cooldown on the item in hand.
            if (wasAlive && !victim.method_5805()) {
                resetAbilityCooldown(player);
            }
        }
    }

    /**
     * Finishes a target below 30% of its maximum health. For example, 5 of 20 gives 0.25 and deals
     * 9999. The max <= 0 check avoids division by zero.
     */
    private static void attemptExecute(class_3218 server, class_1657 player, class_1309 target) {
        if (target == null || !target.method_5805()) return;
        float max = target.method_6063();
        if (max <= 0.0F) return;
        if (target.method_6032() / max < 0.30f) {
            DamageUtil.safeDamage(server, target, player, 9999f);
            safeParticle(server, class_2398.field_23114,
                    target.method_23317(), target.method_23323(0.2), target.method_23321(), 12, 0.25, 0.25, 0.25, 0.05);
        }
    }

    /**
     * Tries distances 20, 19, down to 1 along the direction and returns the first spot that passes
     * every check. Each candidate must be inside the world height band and the border, its shifted
     * box must be free of collisions, and ground must be found beneath it. Returns null if no
     * distance passes.
     */
    private static class_243 findBestDestination(class_3218 server, class_1657 player, class_243 direction, double maxDistance) {
        class_243 start = player.method_19538();
        class_2784 border = server.method_8621();
        class_238 baseBox = player.method_5829();
        for (double distance = maxDistance; distance >= 1.0; distance -= 1.0) {
            class_243 candidate = start.method_1019(direction.method_1021(distance));
            if (!isWithinWorld(server, candidate) || !border.method_61115(candidate)) continue;
            class_243 offset = candidate.method_1020(start);
            class_238 shifted = baseBox.method_997(offset);
            if (!border.method_11966(shifted) || !server.method_8587(player, shifted)) continue;
            // The 0.01 offset picks the block just under the candidate's feet. For example, a y of
            // 64.5 probes block y 64.
            class_2338 below = class_2338.method_49637(candidate.field_1352, candidate.field_1351 - 0.01, candidate.field_1350);
            boolean hasGround = false;
            // Look up to three blocks down for solid ground to land on
            for (int i = 0; i < 3; i++) {
                if (server.method_8320(below).method_26215()) {
                    below = below.method_10074();
                    continue;
                }
                // Snaps the candidate onto the top of the first non-air block. For example, a
                // solid block at y 63 gives y 64.001. The collision check is then repeated at that
                // height.
                candidate = new class_243(candidate.field_1352, below.method_10264() + 1.001, candidate.field_1350);
                offset = candidate.method_1020(start);
                shifted = baseBox.method_997(offset);
                hasGround = server.method_8587(player, shifted);
                break;
            }
            if (hasGround) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Accepts y values from one above the world's bottom up to one above the heightmap top for
     * that column.
     */
    private static boolean isWithinWorld(class_3218 server, class_243 pos) {
        int topY = server.method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1350));
        return pos.field_1351 >= server.method_31607() + 1 && pos.field_1351 <= topY + 1;
    }

    private static void spawnChargePulse(class_3218 server, class_1657 player) {
        safeParticle(server, class_2398.field_11204, player.method_23317(), player.method_23318() + 0.1, player.method_23321(), 20, 0.3, 0.05, 0.3, 0.0);
        safeParticle(server, class_2398.field_11207, player.method_23317(), player.method_23323(0.2), player.method_23321(), 12, 0.25, 0.25, 0.25, 0.02);
    }

    private static void spawnDashParticles(class_3218 server, class_243 start, class_243 end) {
        safeParticle(server, class_2398.field_11204, start.field_1352, start.field_1351, start.field_1350, 20, 0.4, 0.2, 0.4, 0.0);
        spawnLineParticles(server, start, end, class_2398.field_11214, 24, 0.02);
        spawnLineParticles(server, start, end, class_2398.field_11207, 32, 0.015);
        spawnLineParticles(server, start.method_1031(0, 1.0, 0), end.method_1031(0, 1.0, 0), class_2398.field_11205, 24, 0.1);
        class_243 delta = end.method_1020(start);
        double distance = delta.method_1033();
        // A zero-length dash uses a zero step. Together with the break below, this spawns no
        // afterimages.
        class_243 step = distance < 0.001 ? class_243.field_1353 : delta.method_1029();
        // Afterimages every two blocks along the dash path
        for (int i = 1; i <= AFTERIMAGE_COUNT; i++) {
            // The points sit at 2, 4, ... blocks, capped at 0.5 before the end. For example, a
            // distance of 20 gives 2 through 18 and then 19.5. A distance of 3 gives 2, and then
            // 2.5 for every later step.
            double lengthStep = Math.min(distance - 0.5, i * 2.0);
            if (lengthStep <= 0.0) break;
            class_243 afterImage = start.method_1019(step.method_1021(lengthStep));
            safeParticle(server, class_2398.field_11214, afterImage.field_1352, afterImage.field_1351 + 0.2, afterImage.field_1350, 40, 0.25, 0.15, 0.25, 0.0);
            safeParticle(server, class_2398.field_11207, afterImage.field_1352, afterImage.field_1351 + 1.0, afterImage.field_1350, 12, 0.1, 0.2, 0.1, 0.01);
        }
        for (int i = 0; i < 8; i++) {
            safeParticle(server, class_2398.field_11227, end.field_1352, end.field_1351 + 1.0, end.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
        safeParticle(server, class_2398.field_23190, start.field_1352, start.field_1351 + 0.5, start.field_1350, 12, 0.2, 0.2, 0.2, 0.0);
        safeParticle(server, class_2398.field_23190, end.field_1352, end.field_1351 + 0.5, end.field_1350, 12, 0.2, 0.2, 0.2, 0.0);
        safeParticle(server, class_2398.field_11221, end.field_1352, end.field_1351 + 0.5, end.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        safeParticle(server, class_2398.field_11216, end.field_1352, end.field_1351 + 0.8, end.field_1350, 200, 0.6, 0.4, 0.6, 0.02);
        safeParticle(server, class_2398.field_11207, end.field_1352, end.field_1351 + 0.9, end.field_1350, 100, 0.35, 0.35, 0.35, 0.02);
        safeParticle(server, class_2398.field_11208, end.field_1352, end.field_1351 + 0.9, end.field_1350, 14, 0.35, 0.35, 0.35, 0.1);
    }

    private static void spawnSlashArc(class_3218 server, class_1657 player) {
        spawnSlashArcWithCount(server, player, 30);
    }

    /**
     * Spreads the points evenly over an angle range of -0.75 to 0.75 passed to method_1024. Each
     * point sits 1.4 ahead of a spot 0.35 below the eye. Math.max(1, count - 1) keeps a count of 1
     * from dividing by zero.
     */
    private static void spawnSlashArcWithCount(class_3218 server, class_1657 player, int count) {
        class_243 origin = player.method_33571().method_1023(0, 0.35, 0);
        class_243 forward = player.method_5828(1.0F).method_1029();
        for (int j = 0; j < count; j++) {
            double t = (double) j / Math.max(1, count - 1);
            double yaw = class_3532.method_16436(t, -0.75, 0.75);
            class_243 dir = forward.method_1024((float) yaw).method_1029();
            class_243 point = origin.method_1019(dir.method_1021(1.4));
            safeParticle(server, class_2398.field_11227, point.field_1352, point.field_1351, point.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Samples points + 1 positions, so both endpoints are included.
     */
    private static void spawnLineParticles(class_3218 server, class_243 start, class_243 end, class_2394 particle, int points, double spread) {
        for (int i = 0; i <= points; i++) {
            double lerp = (double) i / points;
            class_243 pt = new class_243(
                class_3532.method_16436(lerp, start.field_1352, end.field_1352),
                class_3532.method_16436(lerp, start.field_1351, end.field_1351),
                class_3532.method_16436(lerp, start.field_1350, end.field_1350)
            );
            safeParticle(server, particle, pt.field_1352, pt.field_1351, pt.field_1350, 1, spread, spread, spread, 0.01);
        }
    }

    /**
     * Opens the quick-strike window only when no ready entry exists. cleanupExpired removes that
     * entry once its 500 ms have passed, so a later equip can open the window again.
     */
    public static void ensureDrawWindowOnEquip(class_1657 player, class_1799 stack) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        ensureCleanupTask(server);

        UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        long ready = EQUIP_READY_UNTIL.getLong(id);
        if (ready == 0L) {
            DRAW_WINDOWS.put(id, now);
            EQUIP_READY_UNTIL.put(id, now + QUICK_DRAW_WINDOW_MS);
            player.method_7353(class_2561.method_43470("§d§l居合 READY"), true);
        }
    }

    private static void spawnBarrierShield(class_3218 server, class_1657 player) {
        class_243 c = player.method_19538().method_1031(0, 1.0, 0);
        for (int i = 0; i < 20; i++) {
            double ang = (i / 20.0) * Math.PI * 2;
            double r = 0.8;
            double x = c.field_1352 + Math.cos(ang) * r;
            double z = c.field_1350 + Math.sin(ang) * r;
            safeParticle(server, class_2398.field_11208, x, c.field_1351, z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Starts at most one repeating task per server world. The arguments 20 and 20 go to
     * TaskScheduler.scheduleRepeating. An ID that is not positive is not stored, so the next call
     * tries again.
     */
    private static void ensureCleanupTask(class_3218 server) {
        if (CLEANUP_TASKS.containsKey(server)) return;
        int taskId = TaskScheduler.scheduleRepeating(server, iteration -> {
            long now = System.currentTimeMillis();
            cleanupExpired(now);
            // Cleanup runs before bleeding, so tickBleeds sees only bleeds that have not yet
            // expired.
            tickBleeds(server, now);
            return false;
        }, 20, 20);
        if (taskId > 0) {
            CLEANUP_TASKS.put(server, taskId);
        }
    }

    /**
     * Each end-time map is pruned once its time has passed. CHARGE_UNTIL and DASH_UNTIL get an
     * extra 1000 ms and 400 ms of grace, and DRAW_WINDOWS entries are kept for 10 seconds.
     * BLEED_SOURCE and LAST_SWING_TICK are pruned after the maps they follow, so they mirror the
     * already-pruned keys.
     */
    private static void cleanupExpired(long now) {
        long drawCutoff = now - ENTRY_EXPIRY_MS;
        DRAW_WINDOWS.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && entry.getLongValue() < drawCutoff);
        CHARGE_UNTIL.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && now - entry.getLongValue() > CHARGE_DURATION_MS);
        DASH_UNTIL.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && now - entry.getLongValue() > DASH_VISUAL_WINDOW_MS);
        EQUIP_READY_UNTIL.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && now > entry.getLongValue());
        REFLECT_COOLDOWN_UNTIL.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && now > entry.getLongValue());
        BLEED_UNTIL.object2LongEntrySet().removeIf(entry -> entry.getLongValue() != 0L && now > entry.getLongValue());
        BLEED_SOURCE.keySet().removeIf(id -> !BLEED_UNTIL.containsKey(id));
        LAST_SWING_TICK.object2IntEntrySet().removeIf(entry -> !DRAW_WINDOWS.containsKey(entry.getKey()));
    }

    private static void cancelChargeTask(UUID id) {
        // removeInt returns the default of 0 for a missing key, so the cancel is skipped when no
        // task was recorded.
        int taskId = CHARGE_TASK_IDS.removeInt(id);
        if (taskId > 0) {
            TaskScheduler.cancel(taskId);
        }
    }

    /**
     * Treats the timestamp as an inclusive end time, with 0 meaning "not set".
     */
    private static boolean isActive(long now, long timestamp) {
        return timestamp != 0L && now <= timestamp;
    }

    /**
     * Runs once per cleanup period. Each live, non-expired victim takes 5 damage only if its
     * source player can still be found by UUID, but the particles appear either way.
     */
    private static void tickBleeds(class_3218 server, long now) {
        BLEED_UNTIL.forEach((uuid, end) -> {
            if (end == null || now > end) return;
            class_1297 ent = server.method_66347(uuid);
            if (ent instanceof class_1309 le && le.method_5805()) {
                UUID srcId = BLEED_SOURCE.get(uuid);
                class_1657 src = srcId != null ? server.method_18470(srcId) : null;
                if (src != null) {
                    DamageUtil.safeDamage(server, le, src, 5.0f);
                }
                safeParticle(server, new class_2388(class_2398.field_11217,
                        class_2246.field_10314.method_9564()), le.method_23317(), le.method_23323(0.3), le.method_23321(), 6, 0.2, 0.2, 0.2, 0.0);
            }
        });
    }

    /**
     * A new bleed replaces both the end time and the source, so the latest hit restarts the 10
     * seconds and takes the credit.
     */
    private static void applyBleed(class_3218 server, class_1657 source, class_1309 victim, long durationMs) {
        long end = System.currentTimeMillis() + durationMs;
        BLEED_UNTIL.put(victim.method_5667(), end);
        BLEED_SOURCE.put(victim.method_5667(), source.method_5667());
    }

    /**
     * Keeps four of the five CrazySlotsData values and writes 0L as the third constructor
     * argument. It does nothing if the held stack is empty or has no such component.
     */
    private static void resetAbilityCooldown(class_1657 player) {
        class_1799 stack = player.method_6047();
        if (stack.method_7960() || !stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
            return;
        }
        CrazySlotsComponents.CrazySlotsData data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, new CrazySlotsComponents.CrazySlotsData(
            data.activeForm(),
            data.lastUsedTime(),
            0L,
            data.expirationTime(),
            data.owner()
        ));
    }

    /**
     * Here start is a start time, and the window lasts through start + duration inclusive.
     */
    private static boolean isActive(long now, long start, long duration) {
        return start != 0L && now <= start + duration;
    }

    /**
     * Returns true while the elapsed time since a non-zero start is at most duration, including
     * negative elapsed times if the clock moves backward.
     */
    private static boolean isWithinWindow(long now, long start, long duration) {
        return start != 0L && (now - start) <= duration;
    }

    /**
     * Returns silently if the sound, the world or the position is null. This keeps the sound
     * fields in ModSounds from causing a failure when they are unset.
     */
    private static void playSoundSafe(class_3218 server, class_243 pos, class_3414 sound, float volume, float pitch) {
        if (sound == null || server == null || pos == null) return;
        server.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, sound, class_3419.field_15248, 0.7F, pitch);
    }

}
