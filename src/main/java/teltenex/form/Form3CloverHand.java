/*
 * Runs a held item's powers on the server side: a passive that keeps a short effect up and grants
 * a random buff every 30 seconds, a hit handler that counts each player's hits to choose crits,
 * triple-loot marks and a fifth-hit kill, a right-click 30-second Fortune's Domain, and a 20%
 * chance to cancel the holder's death on a 60-second cooldown. The public entry points call
 * ensureCallbacksRegistered, which hooks one server-tick handler and three living-entity events
 * the first time any of them reaches that call. Per-player state lives in static concurrent maps
 * keyed by UUID and compared against System.currentTimeMillis, so every timer follows wall-clock
 * time rather than ticks.
 */
package teltenex.form;

import teltenex.FormRegistry;
import teltenex.item.FormItems;
import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;
import teltenex.util.TaskScheduler;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4081;
import net.minecraft.server.MinecraftServer;

public final class Form3CloverHand {
    private Form3CloverHand() {}
    /**
     * Passed to FormRegistry.getAttackDamage in onPostHit to fetch the base damage that the crit
     * bonus scales.
     */
    public static final int FORM_ID = 3;

    // Duration of Fortune's Domain active state (ms)
    private static final long FORTUNE_DURATION_MS = 30000L; // 30 seconds
    // Gambler's Blessing cooldown (ms)
    private static final long GRACE_COOLDOWN_MS = 60000L; // 60 seconds

    // Per-player hit counter for passive crit pattern
    private static final Map<UUID, Integer> HIT_COUNT = new ConcurrentHashMap<>();
    // Mobs marked so their death will drop 3x loot on next drop tick
    private static final Set<UUID> TRIPLE_LOOT_MARK = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // Active Fortune's Domain end timestamps
    private static final Map<UUID, Long> FORTUNE_END_MS = new ConcurrentHashMap<>();
    // Grace blessing last trigger
    private static final Map<UUID, Long> GRACE_LAST_TRIGGER_MS = new ConcurrentHashMap<>();

    /** Server-side particles; if they would appear right in front of a nearby player's eyes, they are moved behind that player. */
    private static void safeParticle(class_1937 world, class_2394 particle,
                                     double x, double y, double z, int count) {
        // Client worlds are skipped; only a class_3218 world sends particles from here.
        if (!(world instanceof class_3218 serverWorld)) return;
        try {
            // Checks each player in the world in turn. The first one whose gaze points at the
            // spawn point within 3 blocks decides the new position, and later players are not
            // checked.
            for (class_1657 p : serverWorld.method_18456()) {
                class_243 eye = p.method_33571();
                class_243 look = p.method_5828(1.0f).method_1029();
                class_243 toParticle = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                // The 0.0001 floor keeps a near-zero vector out of the normalize step, so a point
                // at the eye itself is left where it is.
                double dist = toParticle.method_1033();
                if (dist > 0.0001 && dist <= 3.0) {
                    class_243 n = toParticle.method_1029();
                    // A dot product of two unit vectors above 0.5 means the point lies within
                    // about 60 degrees of the look direction. Example: a point 2 blocks straight
                    // ahead gives 1.0 and is moved; a point 2 blocks directly to the side gives
                    // 0.0 and stays.
                    if (look.method_1026(n) > 0.5) {
                        // Relocates to one block behind the player along the horizontal part of
                        // the look vector, at the player's foot height.
                        x = p.method_23317() - look.field_1352 * 1.0;
                        y = p.method_23318();
                        z = p.method_23321() - look.field_1350 * 1.0;
                        break;
                    }
                }
            }
            // The count is capped at 50, so a request for 150 sends 50. Any exception from the
            // player scan or the send is swallowed and nothing is shown.
            serverWorld.method_65096(particle, x, y, z, Math.min(count, 50), 0.3, 0.3, 0.3, 0.01);
        } catch (Exception ignored) {}
    }

    // Spread and speed are ignored; every burst uses the fixed spread above.
    private static void safeParticle(class_1937 world, class_2394 particle,
                                     double x, double y, double z, int count,
                                     double spreadX, double spreadY, double spreadZ, double speed) {
        // Lets call sites keep the longer argument list while still going through the gaze check
        // and the 50 cap.
        safeParticle(world, particle, x, y, z, count);
    }
    // Random buff timer
    private static final Map<UUID, Long> LAST_RANDOM_BUFF_MS = new ConcurrentHashMap<>();

    // One-time callbacks
    private static boolean CALLBACKS_WIRED = false;
    private static void ensureCallbacksRegistered() {
        // The flag is set before registering, so later calls from tickPassive,
        // activateFortuneFavor and onPostHit return at once and each handler is hooked once.
        if (CALLBACKS_WIRED) return;
        CALLBACKS_WIRED = true;
        // Per-tick Fortune's Domain maintenance
    ServerTickEvents.END_SERVER_TICK.register(Form3CloverHand::onServerTick);

        // After death: resolve triple loot
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            class_1937 w = entity.method_37908();
            if (!(w instanceof class_3218 server)) return;
            UUID id = entity.method_5667();
            // remove both tests and clears the mark, so each marked entity is resolved at most
            // once; an entity that is marked but never dies stays in the set.
            if (TRIPLE_LOOT_MARK.remove(id)) {
                // Drop 3x of each stack it dropped: the fresh items at its death position
                // Drop extra 2 per item to achieve triple loot effect
                java.util.List<class_1542> near = server.<class_1542>method_8390(class_1542.class, entity.method_5829(), ie -> ie.field_6012 == 0);
                // Runs after a delay of 2 in the scheduler. Each collected entity gets two new
                // entities holding copies of its stack, so a pile of 3 becomes three piles of 3,
                // nine items in all.
                TaskScheduler.schedule(server, () -> {
                    for (class_1542 ie : near) {
                        // Simply spawn two additional copies per item to triple total loot
                        class_1799 base = ie.method_6983();
                        class_1799 copy = base.method_7972();
                        for (int i = 0; i < 2; i++) {
                            class_1542 dup = new class_1542(server, ie.method_23317(), ie.method_23318(), ie.method_23321(), copy.method_7972());
                            // Horizontal speed is random within plus or minus 0.1 on each axis,
                            // with a fixed 0.25 upward, so the copies spread slightly.
                            dup.method_18800((server.method_8409().method_43058() - 0.5) * 0.2, 0.25, (server.method_8409().method_43058() - 0.5) * 0.2);
                            server.method_8649(dup);
                        }
                    }
                }, 2);
            }
        });

        // Gambler's Blessing: chance to cancel a player's death
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            // Only server players whose method_6047 stack matches FORM3_CLOVER_HAND can be saved;
            // every other death goes ahead.
            if (!(entity instanceof class_3222 player) || !player.method_6047().method_31574(FormItems.FORM3_CLOVER_HAND)) return true;
            UUID id = player.method_5667();
            long now = System.currentTimeMillis();
            long last = GRACE_LAST_TRIGGER_MS.getOrDefault(id, 0L);
            // A player never saved has no entry, so last defaults to 0 and the cooldown test
            // passes.
            boolean cdOk = (now - last) >= GRACE_COOLDOWN_MS;
            // The roll happens only off cooldown, and a failed roll does not start the cooldown,
            // so each later death in that window rolls again.
            if (cdOk && ThreadLocalRandom.current().nextFloat() < 0.20f) {
                // The timestamp is stored before triggerGrace runs, so another death event during
                // the rescue finds the cooldown running.
                GRACE_LAST_TRIGGER_MS.put(id, now);
                triggerGrace(player);
                return false; // canceled
            }
            return true;
        });

        // Fortune's Domain: block all damage while active
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Applies to every server player with an unexpired Fortune's Domain entry, whether or
            // not the item is held.
            if (!(entity instanceof class_3222 player)) return true;
            UUID id = player.method_5667();
            if (isFortuneActive(id)) {
                class_3218 sw = player.method_51469();

                // Each particle send sits in its own try, so one failing does not stop the other
                // or the sound.
                try { sw.method_65096(class_2398.field_17909, player.method_23317(), player.method_23323(0.5), player.method_23321(), 40, 0.4, 0.4, 0.4, 0.02); } catch (Throwable ignored) {}
                try { sw.method_65096(class_2398.field_11220, player.method_23317(), player.method_23323(0.5), player.method_23321(), 40, 0.4, 0.4, 0.4, 0.02); } catch (Throwable ignored) {}
                sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        net.minecraft.class_3417.field_14931, net.minecraft.class_3419.field_15248, 0.6f, 1.2f);
                // Returning false cancels this damage under the Fabric ALLOW_DAMAGE contract.
                return false;
            }
            return true;
        });
    }

    private static void onServerTick(MinecraftServer server) {
        // One timestamp is shared by all players in this tick.
        long now = System.currentTimeMillis();
        // Fortune's Domain maintenance
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            Long end = FORTUNE_END_MS.get(id);
            // The end time is inclusive, matching isFortuneActive, so both agree on the same
            // millisecond.
            if (end != null && now <= end) {
                class_3218 sw = player.method_51469();
                // Keep the player glowing while active
                player.method_5834(true);
                // Server-side particle burst once a second
                if ((player.field_6012 % 20) == 0) {
                    try { sw.method_65096(class_2398.field_11208, player.method_23317(), player.method_23323(0.5), player.method_23321(), 200, 0.9, 0.9, 0.9, 0.05); } catch (Throwable ignored) {}
                    try { sw.method_65096(class_2398.field_11211, player.method_23317(), player.method_23323(0.5), player.method_23321(), 100, 0.9, 0.9, 0.9, 0.1); } catch (Throwable ignored) {}
                    try { sw.method_65096(class_2398.field_11207, player.method_23317(), player.method_23323(0.5), player.method_23321(), 50, 0.9, 0.9, 0.9, 0.02); } catch (Throwable ignored) {}
                }
                if ((player.field_6012 % 20) == 0) {
                    // Small heal
                    player.method_6025(2.0f);
                    // Remove any harmful effects
                    for (class_1293 eff : new java.util.ArrayList<>(player.method_6026())) {
                        if (eff.method_5579().comp_349().method_18792() == class_4081.field_18272) {
                            player.method_6016(eff.method_5579());
                        }
                    }
                    // Pull items
                    java.util.List<class_1542> items = sw.method_8390(class_1542.class, new class_238(player.method_23317() - 5, player.method_23318() - 2, player.method_23321() - 5, player.method_23317() + 5, player.method_23318() + 2, player.method_23321() + 5), ie -> ie.method_5805());
                    for (class_1542 ie : items) {
                        ie.method_48349(player.method_5667());
                        ie.method_6982(0);
                        // The direction is normalized, so each item moves at speed 0.5 toward a
                        // point partway up the player's body, whatever its distance.
                        class_243 dir = new class_243(player.method_23317() - ie.method_23317(), player.method_23323(0.4) - ie.method_23318(), player.method_23321() - ie.method_23321()).method_1029();
                        ie.method_18799(dir.method_1021(0.5));
                    }
                    // Countdown actionbar
                    player.method_7353(class_2561.method_43470("§a§l🍀 LUCKY MODE: " + Math.max(0, (int)((end - now)/1000)) + "s §a§l🍀"), true);
                }
            } else if (end != null) {
                // Finished: server-side finishing burst
                class_3218 sw = player.method_51469();
                // Reached on the first tick after the end time while the entry still exists;
                // removing the entry below makes this finishing branch run once per activation.
                try { sw.method_65096(class_2398.field_11208, player.method_23317(), player.method_23323(0.5), player.method_23321(), 200, 1.2, 1.2, 1.2, 0.05); } catch (Throwable ignored) {}
                try { sw.method_65096(class_2398.field_11211, player.method_23317(), player.method_23323(0.5), player.method_23321(), 100, 1.2, 1.2, 1.2, 0.08); } catch (Throwable ignored) {}
                try { sw.method_65096(class_2398.field_11207, player.method_23317(), player.method_23323(0.5), player.method_23321(), 50, 1.2, 1.2, 1.2, 0.02); } catch (Throwable ignored) {}
                // Heal to full
                player.method_6033(player.method_6063());
                player.method_6092(new class_1293(class_1294.field_5926, 20 * 30, 4, true, true, true));
                FORTUNE_END_MS.remove(id);

                // Turn off glowing
                player.method_5834(false);
            }
        }
    }

    public static void tickPassive(class_1937 world, class_1657 player, class_1799 stack) {
        // field_9236 marks a client world, and all state here is server-side.
        if (world.field_9236) return;
        ensureCallbacksRegistered();
        // Lucky: keep a short Luck effect up
        player.method_6092(new class_1293(class_1294.field_5926, 10, 4, true, false, true));
        // Actionbar: show blessing cooldown
        long last = GRACE_LAST_TRIGGER_MS.getOrDefault(player.method_5667(), 0L);
        long now = System.currentTimeMillis();
        // Example: saved 45.5 s ago leaves 14,500 ms, shown as 14s; a player never saved has last
        // 0 and sees 0s.
        long remain = Math.max(0L, GRACE_COOLDOWN_MS - (now - last));
        if ((player.field_6012 % 20) == 0) {
            player.method_7353(class_2561.method_43470("§eBlessing CD: " + String.format("%ds", remain / 1000L)), true);
        }
        // Every 30s, grant one of four random buffs (15s)
        long lb = LAST_RANDOM_BUFF_MS.getOrDefault(player.method_5667(), 0L);
        // The first call per player finds no entry and grants at once; later grants need 30,000 ms
        // since the last one.
        if ((now - lb) >= 30_000L) {
            LAST_RANDOM_BUFF_MS.put(player.method_5667(), now);
            // Picks 0 to 3 uniformly; each branch is a 300-tick, 15-second effect at amplifier 1.
            int pick = ThreadLocalRandom.current().nextInt(4);
            class_1293 effect = switch (pick) {
                case 0 -> new class_1293(class_1294.field_5910, 20 * 15, 1, true, true, true);
                case 1 -> new class_1293(class_1294.field_5904, 20 * 15, 1, true, true, true);
                case 2 -> new class_1293(class_1294.field_5907, 20 * 15, 1, true, true, true);
                default -> new class_1293(class_1294.field_5898, 20 * 15, 1, true, true, true);
            };
            player.method_6092(effect);
        }
    }

    /** Right-click activation: Fortune's Domain. */
    public static boolean activateFortuneFavor(class_1657 player, class_1799 stack) {
        // A player that is not a class_3222 gets false, and nothing is stored.
        if (!(player instanceof class_3222 serverPlayer)) return false;
        ensureCallbacksRegistered();
        // Activating again while active overwrites the end, so the domain runs 30 s from this
        // call.
        long end = System.currentTimeMillis() + FORTUNE_DURATION_MS;
        FORTUNE_END_MS.put(serverPlayer.method_5667(), end);
        // Effects for the duration
        serverPlayer.method_6092(new class_1293(class_1294.field_5926, 20*30, 9, true, true, true));
        serverPlayer.method_6092(new class_1293(class_1294.field_5898, 20*30, 2, true, true, true));
        // Sounds for activation
        class_1937 world = serverPlayer.method_37908();
                // Falls back to a built-in sound when the mod's sound field is null.
                if (ModSounds.CLOVER_HAND_SOUNDS != null) {
            world.method_43128(null, serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                ModSounds.CLOVER_HAND_SOUNDS, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        } else {
            world.method_43128(null, serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                net.minecraft.class_3417.field_14703, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        }
        if (ModSounds.DIVINE_LUCK != null) world.method_43128(null, serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(), ModSounds.DIVINE_LUCK, net.minecraft.class_3419.field_15248, 0.6f, 1.0f);
        // One-time burst
        if (world instanceof class_3218 server) {
            // These go through safeParticle, so each count is capped at 50 and the spread and
            // speed arguments are not used.
            safeParticle(server, class_2398.field_11208, serverPlayer.method_23317(), serverPlayer.method_23323(0.5), serverPlayer.method_23321(), 60, 1.2, 0.8, 1.2, 0.02);
            safeParticle(server, class_2398.field_11211, serverPlayer.method_23317(), serverPlayer.method_23323(0.5), serverPlayer.method_23321(), 40, 1.2, 0.8, 1.2, 0.04);
            safeParticle(server, class_2398.field_11207, serverPlayer.method_23317(), serverPlayer.method_23323(0.5), serverPlayer.method_23321(), 20, 1.2, 0.8, 1.2, 0.02);
        }
        // Action bar title
        serverPlayer.method_7353(class_2561.method_43470("§aFortune's Domain activated!"), true);
        // Repeat ambient sound every 2 seconds while active
        if (world instanceof class_3218 sw) {
            // Each call starts its own repeating task with the end captured here. It plays every
            // 40 ticks and stops once its own end has passed, so after a re-activation the earlier
            // task keeps running until the earlier end.
            TaskScheduler.scheduleRepeating(sw, run -> {
                if (ModSounds.DIVINE_LUCK != null) world.method_43128(null, serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(), ModSounds.DIVINE_LUCK, net.minecraft.class_3419.field_15248, 0.2f, 1.0f);
                return System.currentTimeMillis() > end; // stop when ended
            }, 0, 40); // every 2 seconds
        }
        return true;
    }

    private static boolean isFortuneActive(UUID id) {
        Long end = FORTUNE_END_MS.get(id);
        return end != null && System.currentTimeMillis() <= end;
    }

    /** Called after a successful hit (attack). */
    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker, class_1799 stack) {
        if (!(attacker instanceof class_1657 player)) return;
        if (world.field_9236) return;
        if (!(world instanceof class_3218 server)) return;
    // Dead targets are ignored, so a blow on a corpse neither counts nor rewards.
    if (!target.method_5805()) return;
        ensureCallbacksRegistered();

        UUID id = player.method_5667();
        // The counter keeps growing and is shared across all targets. Hits 1 to 10 give crits on
        // 2, 4, 6, 8 and 10 and jackpots on 5 and 10; during Fortune's Domain every hit crits.
        int c = HIT_COUNT.getOrDefault(id, 0) + 1;
        HIT_COUNT.put(id, c);

        boolean lucky = (c % 2 == 0);
        boolean jackpot = (c % 5 == 0);
        boolean fortuneActive = isFortuneActive(id);

        // Passive lucky crit: deal x4 base weapon damage (x5 during Fortune's Domain)
        boolean crit = lucky || fortuneActive;
        float extra = 0f;
        if (crit) {
            float base = FormRegistry.getAttackDamage(FORM_ID);
            float mult = fortuneActive ? 5.0f : 4.0f;
            // The bonus is base times (mult - 1), clamped to 0..140. Base 8 gives 24 normally and
            // 32 in the domain; base 40 in the domain gives 160, clamped to 140.
            extra = net.minecraft.class_3532.method_15363(base * (mult - 1.0f), 0f, 140f);
        }
        // Triple loot mark if not a player
        if (c % 2 == 0 && !(target instanceof class_3222)) TRIPLE_LOOT_MARK.add(target.method_5667());
        if (extra > 0f) DamageUtil.safeDamage(world, target, player, extra);

        // Fifth hit jackpot: absolute kill + self buffs + jackpot burst
        if (jackpot && target.method_5805()) {
            // A fixed 99999 damage, dealt apart from the crit bonus.
            DamageUtil.safeDamage(world, target, player, 99999.0f);
            // Self buffs 30s and instant heal
            player.method_6033(player.method_6063());
            player.method_6092(new class_1293(class_1294.field_5910, 20 * 30, 4, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5904, 20 * 30, 4, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5907, 20 * 30, 4, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5898, 20 * 30, 9, true, true, true));
            // Jackpot VFX
            safeParticle(server, class_2398.field_11221, target.method_23317(), target.method_23318(), target.method_23321(), 1, 0, 0, 0, 0);
            // A count of 150 is cut to 50 by safeParticle.
            safeParticle(server, class_2398.field_11211, target.method_23317(), target.method_23323(0.5), target.method_23321(), 150, 0.8, 0.8, 0.8, 0.1);
            world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), net.minecraft.class_3417.field_14709, net.minecraft.class_3419.field_15248, 1.2f, 0.9f);
            if (ModSounds.JACKPOT != null) world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), ModSounds.JACKPOT, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        }

        // Crit feedback runs after the jackpot block, so a tenth hit plays both sets.
        if (crit) {
            // 1. 粒子冲击: 在目标身上爆开的粒子
            safeParticle(server, class_2398.field_11248, target.method_23317(), target.method_23323(0.5), target.method_23321(), 40, 0.35, 0.35, 0.35, 0.05);
            safeParticle(server, class_2398.field_11208, target.method_23317(), target.method_23323(0.4), target.method_23321(), 20, 0.35, 0.3, 0.35, 0.02);
            safeParticle(server, class_2398.field_11211, target.method_23317(), target.method_23323(0.5), target.method_23321(), 80, 0.45, 0.45, 0.45, 0.08);

            // 2. 音效反馈: 双层音效，更有冲击力
            world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), net.minecraft.class_3417.field_14709, net.minecraft.class_3419.field_15248, 0.7f, 1.3f);
            world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), net.minecraft.class_3417.field_14725.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 2.0f);

            // Crit sounds: CLOVER_HAND_SOUNDS and LUCKY_CHIME
            if (ModSounds.CLOVER_HAND_SOUNDS != null) {
                world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                    ModSounds.CLOVER_HAND_SOUNDS, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            }
            if (ModSounds.LUCKY_CHIME != null) world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), ModSounds.LUCKY_CHIME, net.minecraft.class_3419.field_15248, 0.8f, 1.4f);
            // Only player targets get this 10-second effect at amplifier 2.
            if (target instanceof class_3222 victim) {
                victim.method_6092(new class_1293(class_1294.field_5908, 20 * 10, 2));
            }
        } else {
            // Non-crit: 仍有轻量反馈
            safeParticle(server, class_2398.field_11211, target.method_23317(), target.method_23323(0.5), target.method_23321(), 10, 0.35, 0.35, 0.35, 0.04);
        }
        // Ring of particles around the target on every hit
        for (int i = 0; i < 20; i++) {
            // Places 20 points 18 degrees apart on a circle of radius 1.5 around the target, half
            // a block below its Y; each point passes the gaze check on its own.
            double angle = (i / 20.0) * Math.PI * 2;
            double dx = target.method_23317() + Math.cos(angle) * 1.5;
            double dz = target.method_23321() + Math.sin(angle) * 1.5;
            safeParticle(server, class_2398.field_11211, dx, target.method_23318() - 0.5, dz, 1, 0, 0, 0, 0);
        }
        // Per-hit subtle confirmation
        if (ModSounds.CLOVER_HAND_SOUNDS != null) {
            world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                ModSounds.CLOVER_HAND_SOUNDS, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        }
        if (ModSounds.LUCKY_CHIME != null) world.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), ModSounds.LUCKY_CHIME, net.minecraft.class_3419.field_15248, 0.8f, 1.3f);
    }

    private static void triggerGrace(class_3222 player) {
        class_3218 sw = player.method_51469();
        // Ensure player remains alive by topping up health before death code continues
        player.method_6033(Math.max(1.0f, player.method_6032()));
        // Visual and juice
        player.method_6092(new class_1293(class_1294.field_5924, 20, 4, true, true, true));
        player.method_6092(new class_1293(class_1294.field_5898, 20 * 10, 2, true, true, true));
        // As in the damage handler, each send is wrapped so a failure skips only that burst.
        try { sw.method_65096(class_2398.field_11221, player.method_23317(), player.method_23318() + 0.2, player.method_23321(), 1, 0, 0, 0, 0); } catch (Throwable ignored) {}
        try { sw.method_65096(class_2398.field_11220, player.method_23317(), player.method_23323(0.5), player.method_23321(), 200, 0.6, 0.6, 0.6, 0.2); } catch (Throwable ignored) {}
        // Scatter a small pile of items
        for (int i = 0; i < 12; i++) {
            // Spawns 12 single-item entities half a block above the feet, each thrown up at 0.6
            // with random horizontal speed within plus or minus 0.3.
            class_1542 it = new class_1542(sw, player.method_23317(), player.method_23318() + 0.5, player.method_23321(), new class_1799(class_1802.field_8397));
            it.method_18800((sw.method_8409().method_43058() - 0.5) * 0.6, 0.6, (sw.method_8409().method_43058() - 0.5) * 0.6);
            sw.method_8649(it);
        }
        sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), net.minecraft.class_3417.field_14931, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
        // Refill health after a second
        TaskScheduler.schedule(sw, () -> player.method_6033(player.method_6063()), 20);
        player.method_7353(class_2561.method_43470("§aGambler's Blessing saved you!"), true);
    }
}
