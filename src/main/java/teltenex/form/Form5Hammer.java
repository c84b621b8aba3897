/*
 * Server-side combat logic for one form: on-hit effects, a timed leap-and-slam ability, and
 * per-tick passives for the player using it. onPostHit applies bonus damage, shield and armor
 * wear, then schedules a delayed slam around where the attacker stood. tryTitansWrath launches the
 * player and records a wall-clock deadline; tickWrath must then be called each tick, hovering
 * until the deadline, falling with a looping sound task, and resolving the impact on the call
 * where method_24828 is true. All particles go through safeParticle, and per-player state lives in
 * static maps keyed by UUID.
 */
package teltenex.form;

import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

public class Form5Hammer {
    public static final int FORM_ID = 5;

    public static final long ABILITY_COOLDOWN_MS = 12_000L;

    // Spawns particles, moving them behind any player who would otherwise have them right in front of their eyes.
    private static void safeParticle(class_1937 world, class_2394 particle,
                                     double x, double y, double z, int count) {
        // Only a class_3218 world can spawn particles here, so any other world ends the call
        // silently.
        if (!(world instanceof class_3218 sw)) return;
        try {
            for (class_1657 p : sw.method_18456()) {
                class_243 eye = p.method_33571();
                class_243 dir = p.method_5828(1.0f).method_1029();
                class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                double dist = to.method_1033();
                // A player counts as crowded when the spawn point lies within 3 blocks of their
                // eye and within about 60 degrees of their look direction, since a dot of 0.5
                // between unit vectors is cos 60°. For example, with the eye at (0, 65.6, 0)
                // looking along +x and a particle at (2, 65.6, 0), dist is 2 and dot is 1, so the
                // spawn point moves.
                if (dist > 0.0001 && dist <= 3.0) {
                    class_243 tn = to.method_1029();
                    double dot = dir.method_1026(tn);
                    if (dot > 0.5) {
                        // The point is moved one block behind the player horizontally, at foot
                        // height, and the loop stops at the first crowded player, so at most one
                        // relocation happens per call.
                        x = p.method_23317() - dir.field_1352 * 1.0;
                        y = p.method_23318();
                        z = p.method_23321() - dir.field_1350 * 1.0;
                        break;
                    }
                }
            }

            // Whatever count callers pass, at most 50 particles are sent, with a fixed spread of
            // 0.3 and speed 0.01.
            int clamped = Math.min(count, 50);
            sw.method_65096(particle, x, y, z, clamped, 0.3D, 0.3D, 0.3D, 0.01D);
        } catch (Exception ignored) {
        }
    }

    /**
     * Spread and speed arguments are accepted but not forwarded, so every call uses the fixed
     * values of the main overload.
     */
    private static void safeParticle(class_1937 world, class_2394 particle,
                                     double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        safeParticle(world, particle, x, y, z, count);
    }

    /**
     * Wall-clock time in ms at which a player's wrath channel ends; an entry's presence is what
     * makes tickWrath act at all.
     */
    private static final Map<UUID, Long> CHANNEL_END_MS = new HashMap<>();
    private static final Set<UUID> CHANNEL_DONE = new HashSet<>();
    /**
     * Held-item wear last seen by tickPassives for each player, compared on the next call to
     * detect new wear.
     */
    private static final Map<UUID, Integer> LAST_DMG = new HashMap<>();
    /**
     * Players who have passed the channel deadline and are falling; membership also keeps their
     * repeating sound task alive.
     */
    private static final Set<UUID> WRATH_FALLING = new HashSet<>();
    /**
     * Scheduler task id of each falling player's repeating sound, kept so it can be cancelled on
     * impact.
     */
    private static final Map<UUID, Integer> WRATH_TNT_TASK = new HashMap<>();

    /**
     * Fixed id lets tickPassives remove its knockback-attribute modifier before adding it again,
     * so repeated calls never stack copies.
     */
    private static final class_2960 KB_ID = class_2960.method_60655("crazy-slots-zzprrpyz", "titan_kb");

    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        if (world.field_9236) return;
        if (target == null || attacker == null) return;
        if (!target.method_5805()) return;
        class_3218 sw = (class_3218) world;
        // The count includes the target itself whenever it is inside the box, so a lone target
        // already gives 1.
        int extra = countNearbyEnemies(world, attacker.method_19538(), 12.0, attacker);
        // Bonus is 10 per nearby entity, capped at 5 steps: 3 entities give 30, while 8 give 50.
        int steps = Math.min(5, extra);
        float bonus = steps * 10.0f;
        if (attacker instanceof class_1657 pl) {
            DamageUtil.safeDamage(world, target, pl, bonus);
        }

        target.method_6092(new class_1293(class_1294.field_5909, 200, 3));
        target.method_6092(new class_1293(class_1294.field_5911, 160, 2));

        // Each hand holding class_1802.field_8255 is broken separately, so a player holding that
        // item in both hands loses both.
        if (target instanceof class_1657 targetPlayer && targetPlayer.method_6039()) {
            class_1799 main = targetPlayer.method_6047();
            class_1799 off = targetPlayer.method_6079();
            if (main.method_31574(class_1802.field_8255)) breakShield(targetPlayer, main);
            if (off.method_31574(class_1802.field_8255)) breakShield(targetPlayer, off);
            // Math.min(20, 30) is always 20, and safeParticle then ignores the spread and speed
            // given here.
            safeParticle(world, class_2398.field_11208, targetPlayer.method_23317(), targetPlayer.method_23323(0.5D), targetPlayer.method_23321(), Math.min(20, 30), 0.4D, 0.4D, 0.4D, 0.02D);
        }

        if (target instanceof class_1657 pHit) {
            class_1304[] armorSlots = new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
            for (class_1304 slot : armorSlots) {
                class_1799 armor = pHit.method_6118(slot);
                // Items with no wear limit (method_7936 of 0) are skipped, since the added wear is
                // derived from that limit.
                if (!armor.method_7960() && armor.method_7936() > 0) {
                    // Added wear is about half the item's limit and never less than 1, and the
                    // result is capped at the limit: with a limit of 100 and wear 80, add is 50
                    // and the new wear is min(100, 130) = 100.
                    int add = Math.max(1, class_3532.method_15375(armor.method_7936() * 0.5f));
                    try {
                        armor.method_7974(Math.min(armor.method_7936(), armor.method_7919() + add));
                    } catch (Throwable ignored) {
                        // The fallback repeats the same capped computation, and any failure there
                        // is swallowed, so one bad slot never stops the loop over the remaining
                        // ones.
                        int cur = armor.method_7919();
                        int nd = Math.min(armor.method_7936(), cur + add);
                        try { armor.method_7974(nd); } catch (Throwable ignored2) {}
                    }
                }
            }
        }

        final int ringRShort = 6;
        final int ringRLong = 12;
        // Captured now, so the delayed slam lands where the attacker stood at the moment of the
        // hit even if they move during the delay.
        final class_243 center = attacker.method_19538();
        safeParticle(world, class_2398.field_11205, target.method_23317(), target.method_23318(), target.method_23321(), 3, 0.0, 0.0, 0.0, 0.0);
        // With the custom sound missing, two built-in sounds at lower pitch stand in for it.
        if (ModSounds.TITAN_HAMMER_SFX != null) {
            world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, ModSounds.TITAN_HAMMER_SFX, class_3419.field_15248, 1F, 1F);
        } else {
            world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14649, class_3419.field_15248, 1F, 0.7F);
            world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14833, class_3419.field_15248, 0.9F, 0.6F);
        }

        // Delayed ground slam: sounds, particle rings, area damage, knockback and crater.
        TaskScheduler.schedule(sw, () -> {
            // The custom sound plays again at slam time, making two plays per hit when it is
            // registered.
            if (ModSounds.TITAN_HAMMER_SFX != null) {
                world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, ModSounds.TITAN_HAMMER_SFX, class_3419.field_15248, 1F, 1F);
            }
            world.method_60511(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15152, class_3419.field_15248, 1.2F, 0.8F);
            final int T = 60;
            // This sound repeats until the run counter reaches T, so the rumble lasts about 60
            // scheduler runs after the slam.
            TaskScheduler.scheduleRepeating(sw, run -> {
                world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_38068, class_3419.field_15248, 0.6F, 1.0F);
                return run >= T;
            }, 0, 1);

            for (int i = 0; i < 40; i++) {
                double ang = (i / 40.0) * Math.PI * 2.0;
                // Radius grows by 0.02 per point, so the 40 dust points spiral from 0.5 out to
                // 1.28 blocks.
                double rad = 0.5 + i * 0.02;
                double sx = center.field_1352 + Math.cos(ang) * rad;
                double sz = center.field_1350 + Math.sin(ang) * rad;
                safeParticle(sw, new class_2388(class_2398.field_11217, class_2246.field_10340.method_9564()), sx, center.field_1351 - 0.5, sz, 1, 0.2D, 0.0D, 0.2D, 0.01D);
            }
            for (int i = 0; i < 10; i++) {
                safeParticle(sw, class_2398.field_11221, center.field_1352, center.field_1351 - 0.5, center.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            for (int i = 0; i < 30; i++) {
                double ang = (i / 30.0) * Math.PI * 2.0;
                double rx = center.field_1352 + Math.cos(ang) * ringRShort;
                double rz = center.field_1350 + Math.sin(ang) * ringRShort;
                safeParticle(sw, class_2398.field_11204, rx, center.field_1351 - 0.5, rz, 1, 0.05D, 0.0D, 0.05D, 0.01D);
            }

            // Box spans 24 by 24 blocks horizontally and from one block below to two above the
            // captured center.
            class_238 aoe = new class_238(center.field_1352 - ringRLong, center.field_1351 - 1, center.field_1350 - ringRLong,
                    center.field_1352 + ringRLong, center.field_1351 + 2, center.field_1350 + ringRLong);
            List<class_1309> list = world.method_8390(class_1309.class, aoe,
                    e -> e.method_5805() && e != attacker);
            int hit = 0;
            for (class_1309 e : list) {
                // At most 60 entities are hit; the original target is included if still inside, so
                // it takes this damage on top of the on-hit bonus.
                if (hit++ >= 60) break;
                DamageUtil.safeDamage(world, e, attacker instanceof class_1657 p ? p : null, 60f);
                e.method_6092(new class_1293(class_1294.field_5909, 200, 3));
                class_243 dir = e.method_19538().method_1020(center);
                // An entity standing almost exactly on the center has no usable direction, so
                // class_243.field_1353 replaces the normalized vector.
                if (dir.method_1027() > 1.0E-4) dir = dir.method_1029(); else dir = class_243.field_1353;
                // Push is 1.2 along the direction away from the center plus a fixed 2.5 upward.
                class_243 kb = dir.method_1021(1.2).method_1031(0, 2.5, 0);
                e.method_18799(kb);
                e.field_6007 = true;
                safeParticle(sw, class_2398.field_11221, e.method_23317(), e.method_23318() - 0.5, e.method_23321(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
                e.method_6092(new class_1293(class_1294.field_5906, 100, 0, true, false));
            }

            class_2338 base = class_2338.method_49638(center);
            final int R = 5;
            final int DEPTH = 3;
            for (int d = 0; d < DEPTH; d++) {
                for (int dx = -R; dx <= R; dx++) {
                    for (int dz = -R; dz <= R; dz++) {
                        // Only columns inside a circle of radius 5 are dug: 81 columns, each three
                        // blocks deep counting down from the center's block.
                        if (dx * dx + dz * dz > R * R) continue;
                        class_2338 p = base.method_10069(dx, -d, dz);
                        class_2680 bsBelow = world.method_8320(p);
                        try {
                            float h = bsBelow.method_26214(world, p);
                            // Blocks whose method_26214 value is negative or at least 8 are left
                            // in place; any exception from reading or breaking a block skips just
                            // that position.
                            if (h >= 0.0f && h < 8.0f) {
                                world.method_8651(p, true, attacker instanceof class_1657 pl ? pl : null);
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            }

            for (int ring = 0; ring < 3; ring++) {
                for (int i = 0; i < 12; i++) {
                    double ang = (i / 12.0) * Math.PI * 2.0;
                    // Three rings of 12 points each at radii 3, 6 and 9 blocks.
                    double rr = 3.0 + ring * 3.0;
                    double x = center.field_1352 + Math.cos(ang) * rr;
                    double z = center.field_1350 + Math.sin(ang) * rr;
                    safeParticle(sw, class_2398.field_11236, x, center.field_1351, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    safeParticle(sw, class_2398.field_11251, x, center.field_1351, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }, 10);
    }

    /**
     * Sets the item's wear to its limit, then retries the identical call once if the first attempt
     * throws.
     */
    private static void breakShield(class_1657 targetPlayer, class_1799 shield) {
        try {
            shield.method_7974(shield.method_7936());
        } catch (Throwable ignored) {
            try {
                shield.method_7974(shield.method_7936());
            } catch (Throwable ignored2) {}
        }
        targetPlayer.method_6021();
        targetPlayer.method_37908().method_43128(null, targetPlayer.method_23317(), targetPlayer.method_23318(), targetPlayer.method_23321(), class_3417.field_14542, class_3419.field_15248, 0.8f, 0.9f);
        for (int i = 0; i < 3; i++) {
            // Three plays with pitch falling 1.2, 1.0, 0.8.
            targetPlayer.method_37908().method_60511(null, targetPlayer.method_23317(), targetPlayer.method_23318(), targetPlayer.method_23321(), class_3417.field_15075, class_3419.field_15248, 0.7f, 1.2f - i * 0.2f);
        }
    }

    private static void spawnCrushingParticles(class_3218 sw, class_243 center) {
        int sent = 0;
        int coreCount = 30;
        // The first loop runs 30 times and the second 20, so sent ends at exactly 50 and the cap
        // never ends a loop early, even though the first loop sends two particles per step.
        for (int i = 0; i < coreCount && sent < 50; i++, sent++) {
            double ang = (i / 30.0) * Math.PI * 2.0;
            // Radius grows with the index, so core points spiral from 0.3 out to about 1.27
            // blocks.
            double r = 0.3 + ((i / 30.0) * 1.0);
            safeParticle(sw, class_2398.field_11237,
                    center.field_1352 + Math.cos(ang) * r,
                    center.field_1351 + 0.1,
                    center.field_1350 + Math.sin(ang) * r,
                    1, 0.02D, 0.02D, 0.02D, 0.02D);
            safeParticle(sw, new class_2388(class_2398.field_11217, class_2246.field_10340.method_9564()),
                    center.field_1352, center.field_1351, center.field_1350, 1, 0.2D, 0.0D, 0.2D, 0.01D);
        }
        int fallCount = 20;
        for (int i = 0; i < fallCount && sent < 50; i++, sent++) {
            safeParticle(sw, class_2398.field_22247,
                    center.field_1352,
                    center.field_1351 + 0.1,
                    center.field_1350,
                    1, 0.5D, 0.1D, 0.5D, 0.03D);
        }
    }

    private static boolean isFragile(class_2680 state, class_1937 view, class_2338 pos) {
        try {
            float h = state.method_26214(view, pos);
            // Values in [0, 1) count as fragile; otherwise, or if reading throws, the answer falls
            // back to method_26215.
            if (h >= 0.0f && h < 1.0f) return true;
        } catch (Throwable ignored) {}
        return state.method_26215();
    }

    public static boolean tryTitansWrath(class_1657 player) {
        class_1937 world = player.method_37908();
        if (world.field_9236) return false;
        UUID id = player.method_5667();
        class_243 center = player.method_19538();
        // The channel deadline is four real seconds from now, independent of how many ticks pass.
        CHANNEL_END_MS.put(id, System.currentTimeMillis() + 4_000L);
        // Clearing the done marker and resetting the deadline let a new cast start over, though an
        // existing falling flag is not reset here.
        CHANNEL_DONE.remove(id);

        class_243 start = player.method_18798();
        // Adds 1.6 to the current vertical velocity rather than replacing it, so existing momentum
        // carries into the leap.
        class_243 jump = start.method_1031(0.0, 1.6, 0.0);
        player.method_18799(jump);
        player.field_6007 = true;
        player.method_6092(new class_1293(class_1294.field_5907, 80, 4, true, true));
        player.method_6092(new class_1293(class_1294.field_5918, 800, 0, true, true));
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_14550, class_3419.field_15248, 1f, 1f);
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, class_3417.field_15231, class_3419.field_15248, 0.9f, 1.2f);
        return true;
    }

    public static void tickWrath(class_1657 player) {
        class_1937 world = player.method_37908();
        if (world.field_9236) return;
        UUID id = player.method_5667();
        // Without a recorded deadline the player is not channeling, and nothing happens.
        Long end = CHANNEL_END_MS.get(id);
        if (end == null) return;
        long now = System.currentTimeMillis();

        if (world instanceof class_3218 sw) {
            // Particles are sent on every call in both phases; each batch is cut to 50 by
            // safeParticle.
            safeParticle(sw, class_2398.field_11240, player.method_23317(), player.method_23318() + 0.4, player.method_23321(), 50, 0.4D, 0.4D, 0.4D, 0.02D);
            safeParticle(sw, class_2398.field_11251, player.method_23317(), player.method_23318() + 0.4, player.method_23321(), 30, 0.4D, 0.4D, 0.4D, 0.01D);
            safeParticle(sw, class_2398.field_11207, player.method_23317(), player.method_23318() + 0.6, player.method_23321(), 20, 0.2D, 0.2D, 0.2D, 0.0D);
        }

        // Still channeling: hover upwards.
        if (now < end) {
            // Each call adds 0.02 upward velocity, slowing the fall after the initial leap.
            player.method_18799(player.method_18798().method_1031(0.0, 0.02, 0.0));
            player.field_6007 = true;
            return;
        }

        // The sound task is started only once per fall; the set check stops later ticks from
        // scheduling duplicates.
        if (!WRATH_FALLING.contains(id)) {
            WRATH_FALLING.add(id);
            if (world instanceof class_3218 sw) {
                int task = TaskScheduler.scheduleRepeating(sw, run -> {
                    // If the player dies mid-fall, the task clears the channel state itself and
                    // stops, since no landing will run the cleanup below.
                    if (!player.method_5805()) { CHANNEL_END_MS.remove(id); WRATH_FALLING.remove(id); return true; }
                    world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_15079, class_3419.field_15248, 0.5f, 1.0f);
                    // Keeps running every 5 units until impact removes the player from
                    // WRATH_FALLING.
                    return !WRATH_FALLING.contains(id);
                }, 0, 5);
                WRATH_TNT_TASK.put(id, task);
            }
        }

        // Each falling call adds 0.15 downward velocity, accelerating the drop.
        player.method_18799(player.method_18798().method_1031(0.0, -0.15, 0.0));
        player.field_6007 = true;

        if (world instanceof class_3218 sw) {
            safeParticle(sw, class_2398.field_11240, player.method_23317(), player.method_23318() + 0.2, player.method_23321(), 100, 0.6D, 0.4D, 0.6D, 0.02D);
            safeParticle(sw, class_2398.field_11239, player.method_23317(), player.method_23318(), player.method_23321(), 50, 0.4D, 0.4D, 0.4D, 0.0D);
            safeParticle(sw, class_2398.field_11251, player.method_23317(), player.method_23318(), player.method_23321(), 80, 0.6D, 0.4D, 0.6D, 0.01D);
        }

        // Only the call where method_24828 is true goes on to resolve the impact; if that already
        // holds on the first post-deadline call, the sound task is scheduled and cancelled in the
        // same call.
        if (!player.method_24828()) return;

        CHANNEL_END_MS.remove(id);
        WRATH_FALLING.remove(id);
        // Removing the task id and cancelling here ends the looping sound right away instead of
        // waiting for its next run.
        Integer tid = WRATH_TNT_TASK.remove(id);
        if (tid != null) TaskScheduler.cancel(tid);
        if (world instanceof class_3218 sw) {
            class_243 impact = player.method_19538();

            for (int i = 0; i < 10; i++) {
                safeParticle(sw, class_2398.field_11221, impact.field_1352, impact.field_1351, impact.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            // Requested counts of 400 and 300 are cut to 50 each by safeParticle.
            safeParticle(sw, class_2398.field_11240, impact.field_1352, impact.field_1351, impact.field_1350, 400, 1.5D, 1.0D, 1.5D, 0.05D);
            safeParticle(sw, class_2398.field_11239, impact.field_1352, impact.field_1351, impact.field_1350, 300, 1.2D, 0.8D, 1.2D, 0.0D);

            for (int h = 0; h < 8; h++) {
                safeParticle(sw, class_2398.field_11251, impact.field_1352, impact.field_1351 + h, impact.field_1350, 80, 1.0D, 0.2D, 1.0D, 0.02D);
            }
            world.method_60511(null, impact.field_1352, impact.field_1351, impact.field_1350, class_3417.field_15152, class_3419.field_15248, 1.5f, 0.8f);
            world.method_43128(null, impact.field_1352, impact.field_1351, impact.field_1350, class_3417.field_38830, class_3419.field_15248, 1.0f, 1.0f);

            double R = 15.0D;
            // Box spans 30 by 30 blocks horizontally and from two below to three above the impact
            // point.
            class_238 aoe = new class_238(impact.field_1352 - R, impact.field_1351 - 2, impact.field_1350 - R,
                    impact.field_1352 + R, impact.field_1351 + 3, impact.field_1350 + R);
            List<class_1309> targets = world.method_8390(class_1309.class, aoe,
                    e -> e.method_5805() && e != player);
            int hit = 0;
            for (class_1309 e : targets) {
                // At most 80 entities take the 300 damage and the 2.5 outward push with only 0.4
                // lift.
                if (hit++ >= 80) break;
                DamageUtil.safeDamage(world, e, player, 300f);
                e.method_5639(30.0f);
                class_243 dir = e.method_19538().method_1020(impact);
                if (dir.method_1027() > 1.0E-4) dir = dir.method_1029(); else dir = class_243.field_1353;
                class_243 kb = dir.method_1021(2.5).method_1031(0, 0.4, 0);
                e.method_18799(kb);
                e.field_6007 = true;
            }

            class_2338 base = class_2338.method_49638(impact);
            final int RAD = 10;
            final int DEPTH = 8;
            int lavaPlaced = 0;
            int firePlaced = 0;
            for (int d = 0; d < DEPTH; d++) {
                for (int dx = -RAD; dx <= RAD; dx++) {
                    for (int dz = -RAD; dz <= RAD; dz++) {
                        // The crater covers 317 columns within radius 10, eight blocks deep, so
                        // 2,536 positions are checked; a higher threshold of 15 lets it break more
                        // than the on-hit slam.
                        if (dx * dx + dz * dz > RAD * RAD) continue;
                        class_2338 p = base.method_10069(dx, -d, dz);
                        class_2680 s = world.method_8320(p);
                        try {
                            float hard = s.method_26214(world, p);
                            if (hard >= 0.0f && hard < 15.0f) {
                                world.method_8651(p, true, player);
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            }

            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    if (dx * dx + dz * dz > 25) continue;
                    class_2338 top = base.method_10069(dx, 0, dz);
                    // Each column in a radius-5 disk gets a 25% roll for class_2246.field_10036 at
                    // base level, up to 40 placements, only where method_26215 holds at that
                    // position.
                    if (world.method_8409().method_43057() < 0.25f && firePlaced < 40) {
                        class_2338 firePos = top;
                        if (world.method_8320(firePos).method_26215()) {
                            world.method_8501(firePos, class_2246.field_10036.method_9564());
                            firePlaced++;
                        }
                    }

                    // A separate 5% roll places class_2246.field_10164 one block below base, at
                    // most 10 times.
                    if (world.method_8409().method_43057() < 0.05f && lavaPlaced < 10) {
                        class_2338 lavaPos = base.method_10069(dx, -1, dz);
                        if (world.method_8320(lavaPos).method_26215()) {
                            world.method_8501(lavaPos, class_2246.field_10164.method_9564());
                            lavaPlaced++;
                        }
                    }
                }
            }

            player.method_6092(new class_1293(class_1294.field_5910, 600, 5, true, true));
            player.method_6092(new class_1293(class_1294.field_5907, 600, 4, true, true));
            player.method_6092(new class_1293(class_1294.field_5918, 600, 0, true, true));
        }
    }

    public static void tickPassives(class_1657 player) {
        if (player.method_37908().field_9236) return;

        // These effects last only 10, so they persist only while tickPassives keeps being called.
        player.method_6092(new class_1293(class_1294.field_5907, 10, 2, true, false, true));
        player.method_6092(new class_1293(class_1294.field_5906, 10, 0, true, false, true));

        // A sound plays while the squared velocity exceeds 0.01, at most once every 12 values of
        // field_6012.
        if (player.method_18798().method_1027() > 0.01) {
            if (player.field_6012 % 12 == 0) {
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15233, class_3419.field_15248, 0.4f, 1.0f);
            }
        }

        class_1324 kb = player.method_6127().method_45329(class_5134.field_23718);
        if (kb != null) {
            class_1322 mod = new class_1322(KB_ID, 1.0D, class_1322.class_1323.field_6328);
            if (kb != null) {
                // Removing by KB_ID first keeps exactly one copy of the modifier no matter how
                // often this runs.
                kb.method_6200(KB_ID);
                kb.method_26835(mod);
            }
        }

        player.method_6092(new class_1293(class_1294.field_5917, 10, 6, true, false, true));

        // The area effect and count-based particles run only when field_6012 is a multiple of 10,
        // which limits entity searches.
        if (player.field_6012 % 10 == 0) {
            int cnt = countNearbyEnemies(player.method_37908(), player.method_19538(), 12.0, player);

            if (player.method_37908() instanceof class_3218 sw) {
                class_238 aoe = new class_238(player.method_23317() - 12.0, player.method_23318() - 1, player.method_23321() - 12.0,
                        player.method_23317() + 12.0, player.method_23318() + 2, player.method_23321() + 12.0);
                List<class_1309> enemies = player.method_37908().method_8390(class_1309.class, aoe,
                        e -> e.method_5805() && e != player);
                int applied = 0;
                for (class_1309 e : enemies) {
                    // Effect reaches at most 30 entities per pass.
                    if (applied++ >= 30) break;
                    e.method_6092(new class_1293(class_1294.field_5911, 60, 3, true, true));
                }

                if (cnt > 0) {
                    // One particle per nearby entity, capped at 8; four or more entities add a
                    // second burst.
                    safeParticle(sw, class_2398.field_11231, player.method_23317(), player.method_23323(0.6D), player.method_23321(), Math.min(8, cnt), 0.3D, 0.4D, 0.3D, 0.02D);
                }

                if (cnt >= 4) {
                    safeParticle(sw, class_2398.field_22247, player.method_23317(), player.method_23323(0.8D), player.method_23321(), 5, 0.4D, 0.3D, 0.4D, 0.01D);
                }
            }
        }

        // Chance to undo new wear on the held item.
        class_1799 main = player.method_6047();
        int cur = main.method_7919();
        // On a player's first call the stored value defaults to the current wear, so no repair is
        // attempted.
        int last = LAST_DMG.getOrDefault(player.method_5667(), cur);
        // Any rise since the last call counts as new wear, so switching to a more worn item also
        // triggers the 40% roll to take one point off.
        if (cur > last) {
            if (player.method_59922().method_43057() < 0.4f) {
                main.method_7974(Math.max(0, cur - 1));
            }
        }
        // Stored after any repair, so the next comparison starts from the repaired value.
        LAST_DMG.put(player.method_5667(), main.method_7919());

        if (player.field_6012 % 10 == 0 && player.method_37908() instanceof class_3218 sw) {
            safeParticle(sw, class_2398.field_11251, player.method_23317(), player.method_23318() + 1.2, player.method_23321(), 1, 0.1D, 0.1D, 0.1D, 0.01D);
        }
    }

    /**
     * Counts alive class_1309 entities other than self in a box reaching radius blocks
     * horizontally and from one below to two above pos, capped at 20.
     */
    private static int countNearbyEnemies(class_1937 world, class_243 pos, double radius, class_1309 self) {
        class_238 aoe = new class_238(pos.field_1352 - radius, pos.field_1351 - 1, pos.field_1350 - radius,
                pos.field_1352 + radius, pos.field_1351 + 2, pos.field_1350 + radius);
        List<class_1309> list = world.method_8390(class_1309.class, aoe,
                e -> e.method_5805() && e != self);

        return Math.min(20, list.size());
    }
}
