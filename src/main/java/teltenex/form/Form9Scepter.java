/*
 * Runs the server-side abilities of the form-9 scepter: a hit handler with a timed area smite, two
 * right-click actives, and passive effects run from tickIdle. Each ability keeps its own static
 * map from player UUID to the wall-clock millisecond of its last use, checked against a matching
 * cooldown constant. These maps live for the whole process and are shared by all worlds. World
 * effects happen only on a class_3218 whose field_9236 is false. Longer effects are handed to
 * TaskScheduler, and damage goes through DamageUtil with the player as the source.
 */
package teltenex.form;

import teltenex.component.CrazySlotsComponents;
import teltenex.form.projectile.ConsecrationEntity;
import teltenex.item.FormItems;
import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_1551;
import net.minecraft.class_1576;
import net.minecraft.class_1588;
import net.minecraft.class_1590;
import net.minecraft.class_1593;
import net.minecraft.class_1613;
import net.minecraft.class_1627;
import net.minecraft.class_1639;
import net.minecraft.class_1641;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class Form9Scepter {

    /**
     * Written into the CrazySlotsData component when a scepter that lacks the component lands a
     * hit.
     */
    public static final int FORM_ID = 9;

    /** ===================== Активный (ЛКМ) — Divine Wrath ===================== */
    public static final long LEFT_WRATH_COOLDOWN_MS = 8000;

    /**
     * Sixty seconds, compared against elapsed System.currentTimeMillis time rather than game
     * ticks.
     */
    public static final long RESURRECTION_COOLDOWN_MS = 60000;
    /**
     * A missing key reads as 0, so a player's first use always passes the cooldown check because
     * now minus 0 far exceeds any cooldown.
     */
    private static final Object2LongOpenHashMap<UUID> LAST_RESURRECT_MS = new Object2LongOpenHashMap<>();
    private static final Object2LongOpenHashMap<UUID> LAST_CONSECRATE_MS = new Object2LongOpenHashMap<>();

    public static final long CONSECRATE_COOLDOWN_MS = 20000;

    /**
     * Two minutes between Angel's Grace saves in tickIdle.
     */
    public static final long ANGEL_SAVE_COOLDOWN_MS = 120000;
    // trackers
    private static final Object2LongOpenHashMap<UUID> LAST_ANGEL_SAVE_MS = new Object2LongOpenHashMap<>();

    /**
     * Does nothing for a null world and swallows any exception from method_65096, so a failed
     * particle spawn cannot abort the ability that asked for it.
     */
    private static void safeSpawn(class_3218 serverWorld, class_2394 type, double x, double y, double z,
                                  int count, double dx, double dy, double dz, double speed) {
        try {
            if (serverWorld == null) return;
            serverWorld.method_65096(type, x, y, z, count, dx, dy, dz, speed);
        } catch (Exception ignored) {
            // Ignore particle spawn failures
        }
    }

    /**
     * Written only when the full area wrath fires, so single-target hits made during the cooldown
     * never push the cooldown further out.
     */
    private static final Object2LongOpenHashMap<UUID> LAST_WRATH_MS = new Object2LongOpenHashMap<>();

    /**
     * Removes six specific effects from the entity with method_6016 and leaves every other effect
     * in place.
     */
    private static void cleanse(class_1309 e) {
        // очистка негативов
        e.method_6016(class_1294.field_5899);
        e.method_6016(class_1294.field_5920);
        e.method_6016(class_1294.field_5911);
        e.method_6016(class_1294.field_5909);
        e.method_6016(class_1294.field_5919);
        e.method_6016(class_1294.field_5916);
        // darkness* не трогаем
    }

    // ==========================================================================
    // ===================== LEFT-CLICK: DIVINE WRATH ===========================
    // ==========================================================================

    /**
     * Удар после попадания ЛКМ по цели.
     */
    public static void onPostHitDivineWrath(class_1937 world, class_1309 target, class_1309 attacker) {
        // On the client side nothing happens; all damage, particles and cooldown updates are
        // server-only.
        if (world.field_9236) return;
        if (world instanceof class_3218 serverWorld) {
            if (!(attacker instanceof class_1657 player)) return;
            class_1799 scepter = player.method_6047();
            // Proceeds only when the stack from method_6047 is this scepter item, so the same hit
            // with any other item is ignored.
            if (scepter == null || scepter.method_7909() != FormItems.FORM9_SCEPTER) return;

            // Stamps the component once with FORM_ID, zero counters and the player's UUID; a stack
            // that already has the data keeps it unchanged.
            if (!scepter.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
                scepter.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA,
                        new CrazySlotsComponents.CrazySlotsData(FORM_ID, 0, 0, 0, player.method_5667()));
            }

            long now = System.currentTimeMillis();
            UUID uuid = player.method_5667();
            long lastWrath = LAST_WRATH_MS.getOrDefault(uuid, 0L);
            // Example: last wrath at 10000 ms and a hit at 16000 ms gives 6000 < 8000, so it takes
            // the single-target branch; a hit at 18000 ms gives 8000, so the full wrath fires.
            boolean canCast = (now - lastWrath >= LEFT_WRATH_COOLDOWN_MS);
            // The area centre is the target's mid-height (half of method_17682 above its feet),
            // and the distance filter below measures from this point.
            double cx = target.method_23317(), cy = target.method_23318() + target.method_17682() * 0.5, cz = target.method_23321();
            double radius = 20.0;

            // Visual: burst at main target
            try {
                serverWorld.method_65096(class_2398.field_11248, cx, target.method_23318() - 0.5, cz, 30, 0.3, 0.0, 0.3, 0.05);
            } catch (Exception ignored) {}

            // Vertical pillar of particles at the target
            for (int i = 0; i < 15; i++) {
                // Fifteen steps of 0.25 starting 0.5 below the target's feet, so the pillar tops
                // out at 3.0 above its feet.
                double yb = target.method_23318() - 0.5 + i * 0.25;
                try {
                    serverWorld.method_65096(class_2398.field_11207, cx, yb, cz, 2, 0.0, 0.1, 0.0, 0.02);
                } catch (Exception ignored) {}
            }

            // More particles around target
            try {
                serverWorld.method_65096(class_2398.field_11220, cx, target.method_23318() - 0.5, cz, 10, 0.2, 0.0, 0.2, 0.05);
            } catch (Exception ignored) {}

            // Small caster pulse for feedback
            try { serverWorld.method_65096(class_2398.field_11221, player.method_23317(), player.method_23318(), player.method_23321(), 1, 0.0, 0.0, 0.0, 0.0); } catch (Exception ignored) {}

            // Big holy scepter sound
            if (ModSounds.HOLY_SCEPTER != null) {
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.HOLY_SCEPTER, class_3419.field_15248, 0.7f, 1.0f);
            }
            if (ModSounds.DIVINE_HEAL != null) world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.DIVINE_HEAL, class_3419.field_15248, 0.7f, 1.0f);

            // The bursts and sounds above play on every scepter hit; only the damage depends on
            // the cooldown.
            if (!canCast) {
                // On cooldown: single-target hit on the main target only
                float base = 20.0f;
                boolean undeadHit = isUndead(target);
                // The ten types matched by isUndead take five times the base, 100 instead of 20.
                float total = undeadHit ? base * 5.0f : base;

                // Apply damage to main target
                DamageUtil.safeDamage(serverWorld, target, player, total);
                // The effect lasts 60 ticks at amplifier 0.
                target.method_6092(new class_1293(class_1294.field_5919, 60, 0));

                // Small holy burst particles
                try {
                    serverWorld.method_65096(class_2398.field_11220, target.method_23317(), target.method_23323(0.5), target.method_23321(), 25, 0.2, 0.2, 0.2, 0.05);
                } catch (Exception ignored) {}

                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_17265, class_3419.field_15248, 0.7f, 1.6f);

                // Returning here skips the LAST_WRATH_MS update, so cooldown hits do not delay the
                // next full wrath.
                return;
            }

            // Full cooldown case: just activate wrath
            LAST_WRATH_MS.put(player.method_5667(), now);
            // Smite area: non-undead -> 50, undead -> 100 and finish undead at <=50% HP
            int kills = 0;
            // Entities must be both inside this box around the player and within 20 blocks of the
            // target's centre. Hitting a target far from the player therefore shrinks the affected
            // region to the overlap.
            class_238 area = class_238.method_30048(player.method_19538(), 20.0, 20.0, 20.0);
            List<class_1309> list = serverWorld.method_8390(class_1309.class, area, class_1309::method_5805);
            for (class_1309 e : list) {
                if (e == player) continue;
                double dist2 = e.method_5649(cx, cy, cz);
                // Squared distance is compared against radius squared (400), which avoids a square
                // root per entity.
                if (dist2 > radius * radius) continue;
                boolean undead = isUndead(e);
                float dmg1 = undead ? 100.0f : 50.0f;
                DamageUtil.safeDamage(serverWorld, e, player, dmg1);
                e.method_6092(new class_1293(class_1294.field_5919, 60, 0));
                // The finish check runs after the 100 damage. Example: an undead with 200 max
                // health left at 100 passes 100 <= 100 and is finished. It counts as a kill only
                // when safeDamageAndKill returns true.
                if (undead && e.method_6032() <= e.method_6063() * 0.5f) {
                    if (DamageUtil.safeDamageAndKill(serverWorld, e, player)) kills++;
                    // set it on fire
                    e.method_5639(5.0f);
                    // extra smite particles
                    try { serverWorld.method_65096(class_2398.field_11220, e.method_23317(), e.method_23323(0.5), e.method_23321(), 20, 0.3, 0.3, 0.3, 0.02); } catch (Exception ignored) {}
                }
            }
            // Each kill heals 20, capped at max health. Example: two kills at 30 of 40 health
            // gives 30 + 40 = 70, which is clamped to 40.
            if (kills > 0) {
                float heal = kills * 20.0f;
                player.method_6033(Math.min(player.method_6063(), player.method_6032() + heal));
                player.method_7353(class_2561.method_43470("§a+" + (int)heal + " HP (Divine Wrath)"), true);
            }

            // Consecration zone
            ConsecrationEntity zone = new ConsecrationEntity(serverWorld, new class_243(cx, target.method_23318(), cz), 8.0f, 300);
            // The zone is spawned at the target's feet with radius 8.0 and the value 300, only on
            // a full wrath.
            serverWorld.method_8649(zone);
        }
    }

    // ==========================================================================
    // ===================== RIGHT-CLICK ACTIVES ================================
    // ==========================================================================

    public static boolean tryDivineResurrection(class_1657 player) {
        class_1937 world = player.method_37908();
        // On the client this returns true without checking or recording the cooldown.
        if (world.field_9236) return true;
        if (world instanceof class_3218 serverWorld) {
            long now = System.currentTimeMillis();
            long last = LAST_RESURRECT_MS.getOrDefault(player.method_5667(), 0L);
            // The remaining time is rounded up for display. Example: 1200 ms left shows as 2s.
            if (now - last < RESURRECTION_COOLDOWN_MS) {
                long remMs = RESURRECTION_COOLDOWN_MS - (now - last);
                int sec = (int) Math.ceil(remMs / 1000.0);
                player.method_7353(class_2561.method_43470("§c⏱ [Divine Resurrection] §7CD: §e" + sec + "s"), true);
                return false;
            }
            // The cooldown is recorded before the ring and the tasks are created.
            LAST_RESURRECT_MS.put(player.method_5667(), now);
            if (ModSounds.DIVINE_RESURRECTION != null) world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.DIVINE_RESURRECTION, class_3419.field_15248, 0.7f, 1.0f);

            double radius = 12.0;
            // visual ring
            for (int i = 0; i < 60; i++) {
                // Sixty points spaced 6 degrees apart on a circle of radius 12 at the player's
                // feet.
                double ang = (i / 60.0) * Math.PI * 2.0;
                double x = player.method_23317() + Math.cos(ang) * radius;
                double z = player.method_23321() + Math.sin(ang) * radius;
                try {
                    serverWorld.method_65096(class_2398.field_11248, x, player.method_23318() + 0.1, z, 1, 0.02, 0.02, 0.02, 0.02);
                } catch (Exception ignored) {}
            }

            // scheduled damage (simple loop via repeating tasks)
            final int[] ticks = new int[]{20 * 20};
            // The counter sits in a one-element array so the lambda can change it. It damages on
            // multiples of 20 (400, 380, ..., 20), which is 20 pulses, and the task ends when the
            // counter reaches 0.
            TaskScheduler.scheduleRepeating(serverWorld, run -> {
                if ((ticks[0] % 20) == 0) {
                    // The box is rebuilt around the player's current position on each pulse, so
                    // the zone follows the caster.
                    class_238 box = new class_238(player.method_23317() - radius, player.method_23318() - radius, player.method_23321() - radius, player.method_23317() + radius, player.method_23318() + radius, player.method_23321() + radius);
                    List<class_1309> list = serverWorld.method_8390(class_1309.class, box, class_1309::method_5805);
                    for (class_1309 e : list) {
                        if (e == player) continue;
                        // Only class_1588 instances and other class_1657 instances are damaged;
                        // the caster and every other entity are skipped.
                        boolean isHostile = e instanceof class_1588;
                        boolean isPlayer = (e instanceof class_1657);
                        if (!isHostile && !isPlayer) continue;
                        // 2 hearts per second => apply to all within radius, non-caster
                        DamageUtil.safeDamage(serverWorld, e, player, 4.0f);
                    }
                }
                ticks[0]--;
                return ticks[0] <= 0;
            }, 0, 1);

            // caster self-heal 1HP/sec (40s)
            final int[] healTicks = new int[]{20 * 40};
            // Starts at 800 and heals on multiples of 20, so method_6025 adds 1.0 forty times
            // before the task ends.
            TaskScheduler.scheduleRepeating(serverWorld, run -> {
                if ((healTicks[0] % 20) == 0) {
                    player.method_6025(1.0f);
                }
                healTicks[0]--;
                return healTicks[0] <= 0;
            }, 0, 1);
            return true;
        }
        return false;
    }

    public static boolean tryConsecration(class_1657 player) {
        class_1937 world = player.method_37908();
        UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        long last = LAST_CONSECRATE_MS.getOrDefault(id, 0L);
        // Checked on both sides before the side test. Example: 20000 − 13500 = 6500 ms left shows
        // as 7s.
        if (now - last < CONSECRATE_COOLDOWN_MS) {
            int sec = (int) Math.ceil((CONSECRATE_COOLDOWN_MS - (now - last)) / 1000.0);
            player.method_7353(class_2561.method_43470("§c⏱ [Consecration] §e" + sec + "s"), true);
            return false;
        }

        // The cooldown and zone exist only on the server, but the method returns true on both
        // sides once the cooldown check passes.
        if (!world.field_9236) {
            LAST_CONSECRATE_MS.put(id, now);
            // The cast relies on field_9236 being false here rather than on an instanceof check.
            class_3218 server = (class_3218) world;
            ConsecrationEntity zone = new ConsecrationEntity(server, player.method_19538(), 8.0f, 300); // 15 сек
            server.method_8649(zone);

            // стартовый маркер
            circleParticles(server, player.method_19538(), 10, 36);
            // A tight 60-point ring of radius 3 drawn after the 36-point ring of radius 10 from
            // circleParticles, both at the player's feet.
            for (int i = 0; i < 60; i++) {
                double ang = (i / 60.0) * Math.PI * 2.0;
                double x = player.method_23317() + Math.cos(ang) * 3.0;
                double z = player.method_23321() + Math.sin(ang) * 3.0;
                safeSpawn(server, class_2398.field_11207, x, player.method_23318() + 0.1, z, 1, 0.02, 0.3, 0.02, 0.02);
            }
            if (ModSounds.CONSECRATION != null) {
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.CONSECRATION, class_3419.field_15248, 0.7f, 0.9f);
            }
        }
        return true;
    }

    /**
     * Пассивные эффекты скипетра, вызывается каждый серверный тик.
     */
    public static void tickIdle(class_1657 player) {
        // Passive effects run only server-side, and only in a class_3218 world.
        if (player.method_37908().field_9236) return;
        if (!(player.method_37908() instanceof class_3218 serverWorld)) return;

        // частицы у ног
        if (player.method_37908().method_8510() % 30 == 0) {
            // The foot particles are timed by world time from method_8510, so they appear every 30
            // ticks for all players at once. The vision and aura blocks use each player's own
            // field_6012.
            try { serverWorld.method_65096(class_2398.field_11215, player.method_23317(), player.method_23318() + 0.1, player.method_23321(), 2, 0.05, 0.0, 0.05, 0.0); } catch (Exception ignored) {}
        }

        // ===== Holy Vision — 50 блоков, Glowing всем вражеским мобам
        if (player.field_6012 % 40 == 0) {
            // Marks every class_1588 instance within a 50-block cube of the player.
            double vision = 50.0;
            class_238 visionBox = new class_238(
                    player.method_23317() - vision, player.method_23318() - vision, player.method_23321() - vision,
                    player.method_23317() + vision, player.method_23318() + vision, player.method_23321() + vision);
            for (class_1309 h : serverWorld.method_8390(class_1309.class, visionBox, e -> e instanceof class_1588)) {
                // A 40-tick duration matches the 40-tick period, so the effect is renewed just as
                // it would expire.
                h.method_6092(new class_1293(class_1294.field_5912, 40, 0, true, false));
            }
        }

        // ===== Holy Aura — 15 блоков, каждые 2 сек
        if (player.field_6012 % 40 == 0) { // 2 секунды
            // The aura shares the 40-tick schedule with Holy Vision, so both fire on the same
            // tick.
            double r = 15.0;
            class_238 box = new class_238(player.method_23317() - r, player.method_23318() - r, player.method_23321() - r, player.method_23317() + r, player.method_23318() + r, player.method_23321() + r);
            List<class_1309> list = serverWorld.method_8390(class_1309.class, box, class_1297::method_5805);

            // оптимизационная отсечка — просто ограничим 30 эффектами за цикл
            int count = 0;
            for (class_1309 e : list) {
                // The cap counts every processed entity except the caster, including entities that
                // match neither branch, so at most 30 list entries are examined.
                if (count >= 30) break;
                if (e == player) continue;

                // The hostile or undead test comes first, so isAlly is reached only for entities
                // that are neither.
                if (e instanceof class_1588 || isUndead(e)) {
                    DamageUtil.safeDamage(serverWorld, e, player, 4.0f);
                    e.method_6092(new class_1293(class_1294.field_5911, 60, 4));
                    e.method_6092(new class_1293(class_1294.field_5909, 60, 2));
                } else if (isAlly(e)) {
                    // союзники — хилл/реген/сопротивление/скорость
                    e.method_6033(Math.min(e.method_6063(), e.method_6032() + 5.0f));
                    // Allies are first healed 5 health, capped at max health, then given three
                    // 60-tick effects at amplifiers 4, 2 and 1.
                    e.method_6092(new class_1293(class_1294.field_5924, 60, 4));
                    e.method_6092(new class_1293(class_1294.field_5907, 60, 2));
                    e.method_6092(new class_1293(class_1294.field_5904, 60, 1));
                    try { serverWorld.method_65096(class_2398.field_11201, e.method_23317(), e.method_23318() + 1.0, e.method_23321(), 1, 0.1, 0.1, 0.1, 0.0); } catch (Exception ignored) {}
                }
                count++;
            }
        }

        // ===== Passive: короткий эффект на себя, обновляется каждый тик (6 тиков), чтобы не делать "вечно"
        player.method_6092(new class_1293(class_1294.field_5912, 6, 0, true, false, true));

        // ===== Angel's Grace — при ≤0.5 HP, откат 2 минуты
        long now = System.currentTimeMillis();
        // This uses the same zero-default map logic as the other cooldowns, so the first save is
        // always available.
        long lastSave = LAST_ANGEL_SAVE_MS.getOrDefault(player.method_5667(), 0L);
        // Example: at 0.4 health, 130000 ms after the last save, 130000 >= 120000 passes, so
        // health is set to 1.0 and the cooldown restarts.
        if (player.method_6032() <= 0.5f && (now - lastSave >= ANGEL_SAVE_COOLDOWN_MS)) {
            // Health is set to exactly 1.0 rather than increased, whatever the value at or below
            // 0.5 was.
            player.method_6033(1.0f);
            // 200 ticks at amplifier 9.
            player.method_6092(new class_1293(class_1294.field_5907, 200, 9)); // 10 сек
            LAST_ANGEL_SAVE_MS.put(player.method_5667(), now);
            // эффект “вспышка”
            safeSpawn(serverWorld, class_2398.field_11220, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 500, 1.0, 1.2, 1.0, 0.05);
            player.method_7353(class_2561.method_43470("§e§lANGEL'S GRACE"), true);
        }
    }

    // ==========================================================================
    // ============================ HELPERS ====================================
    // ==========================================================================

    private static boolean isUndead(class_1309 e) {
        // Matches exactly ten listed types; wrath damage multipliers, wrath finishing and aura
        // targeting all depend on this list.
        return (e instanceof class_1642) || (e instanceof class_1576) || (e instanceof class_1551)
                || (e instanceof class_1590) || (e instanceof class_1613) || (e instanceof class_1627)
                || (e instanceof class_1639) || (e instanceof class_1528) || (e instanceof class_1641)
                || (e instanceof class_1593);
    }

    private static boolean isAlly(class_1309 e) {
        // True for any class_1657 and for anything that is not class_1588. In the aura it is only
        // reached after hostiles and undead have already been handled.
        return e instanceof class_1657 || !(e instanceof class_1588);
    }

    /**
     * Spreads the given number of points evenly around a horizontal circle just above the centre.
     * Example: 36 points places one every 10 degrees.
     */
    private static void circleParticles(class_3218 server, class_243 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // The cast to double prevents integer division, which would make every angle 0.
            double ang = (i / (double) points) * Math.PI * 2.0;
            double x = center.field_1352 + Math.cos(ang) * radius;
            double z = center.field_1350 + Math.sin(ang) * radius;
            safeSpawn(server, class_2398.field_11207, x, center.field_1351 + 0.05, z, 1, 0.02, 0.0, 0.02, 0.01);
        }
    }
}
