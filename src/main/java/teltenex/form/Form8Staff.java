package teltenex.form;

import teltenex.component.CrazySlotsComponents;
import teltenex.form.projectile.ManaStormEntity;
import teltenex.sound.ModSounds;
import teltenex.util.DamageUtil;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1588;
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
import net.minecraft.class_3486;
import net.minecraft.class_5321;

/**
 * Form 8 — Staff of Arcane Wonder
 * Shift+Use (2s): Channel Mana Storm dome (–100 mana unless mana is full).
 * Swing: Fire an Arcane Bolt forward (deal 1.8 dmg).
 */
public class Form8Staff {
    // Staff of Arcane Wonder

    // ───────── constants ─────────
    public static final int FORM_ID = 8;

    /**
     * All exceptions are swallowed, so a failed particle spawn never interrupts the caller's tick.
     * Only the first player found looking at the point moves it, and the request is capped at 50
     * particles.
     */
    private static void safeSpawn(class_3218 server, class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        try {
            if (server == null) return;
            // Prevent spawning particles directly in first-person: if a player is looking at the spawn point,
            // move the source point behind them to avoid particles filling the camera.
            for (class_1657 pe : server.method_18456()) {
                class_243 eye = pe.method_33571();
                class_243 forward = pe.method_5828(1.0f).method_1029();
                class_243 to = new class_243(x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
                double dist = to.method_1033();
                // The lower bound skips a point sitting exactly at the eye, where the direction to
                // it cannot be normalised.
                if (dist > 0.0001 && dist <= 3.0) {
                    class_243 dir = to.method_1029();
                    // If both vectors are unit length, a dot product above 0.5 means the point
                    // lies within about 60 degrees of where this player faces.
                    if (forward.method_1026(dir) > 0.5) {
                        // shift spawn point behind the player so particles don't obstruct view
                        x = pe.method_23317() - forward.field_1352 * 1.0;
                        y = pe.method_23318();
                        z = pe.method_23321() - forward.field_1350 * 1.0;
                        break;
                    }
                }
            }
            server.method_65096(type, x, y, z, Math.min(count, 50), dx, dy, dz, speed);
        } catch (Throwable ignored) {}
    }

    private static final Object2LongOpenHashMap<UUID> LAST_MISSILE_MS = new Object2LongOpenHashMap<>();
    // record when last bolt was fired per user (tick-based) to rate-limit hit-triggered bolts
    private static final Object2LongOpenHashMap<UUID> LAST_BOLT_TICK = new Object2LongOpenHashMap<>();

    // Active bolt projectiles to step/monitor (thread-safe list for server iteration)
    private static final List<Bolt> ACTIVE_BOLTS = new CopyOnWriteArrayList<>();

    /**
     * The position and tick count change in place on every step. The world key lets each world's
     * tick move only the bolts that belong to it.
     */
    private static class Bolt {
        class_243 pos; class_243 vel; UUID owner; int ticks; class_5321<class_1937> worldKey;
        Bolt(class_243 p, class_243 v, UUID o, class_5321<class_1937> w) { this.pos = p; this.vel = v; this.owner = o; this.ticks = 0; this.worldKey = w; }
    }

    /**
     * Spawn a single Arcane Bolt from player's eye position in facing direction.
     */
    private static void spawnBolt(class_1657 player) {
        if (player == null || player.method_31481() || !player.method_5805()) return;
        class_243 eye = player.method_33571();
        class_243 look = player.method_5828(1F).method_1029();
        // The bolt starts one block ahead of the eye and moves 1.2 per step. With a 6-step life it
        // reaches about 1 + 6 × 1.2 = 8.2 blocks from the eye.
        class_243 start = eye.method_1019(look.method_1021(1.0));
        class_243 vel = look.method_1021(1.2);
        ACTIVE_BOLTS.add(new Bolt(start, vel, player.method_5667(), player.method_37908().method_27983()));
        // small launch sfx
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14970, class_3419.field_15248, 0.5f, 1.5f);
    }

    /**
     * Move active bolts each tick and handle collisions/particles.
     */
    public static void tickBolts(class_3218 server) {
        if (server == null) return;
        // Any throw abandons the bolts not yet visited in this call. They are picked up again on
        // the next call.
        try {
            // The loop runs backwards so that removing entry i does not shift the entries still to
            // be visited.
            for (int i = ACTIVE_BOLTS.size() - 1; i >= 0; i--) {
                Bolt b = ACTIVE_BOLTS.get(i);
                // Each call moves a bolt by one step, so calling this more than once per tick for
                // the same world speeds bolts up.
                if (!b.worldKey.equals(server.method_27983())) continue;
                // advance
                b.pos = b.pos.method_1019(b.vel);
                b.ticks++;
                // particle trail
                safeSpawn(server, class_2398.field_11249, b.pos.field_1352, b.pos.field_1351, b.pos.field_1350, 8, 0.08, 0.08, 0.08, 0.0);

                // check for entity collision within small box
                class_238 hitBox = new class_238(b.pos.field_1352 - 0.6, b.pos.field_1351 - 0.6, b.pos.field_1350 - 0.6, b.pos.field_1352 + 0.6, b.pos.field_1351 + 0.6, b.pos.field_1350 + 0.6);
                List<class_1309> victims = server.method_8390(class_1309.class, hitBox, e -> e.method_5805() && !(e instanceof class_1531));
                boolean remove = false;
                for (class_1309 v : victims) {
                    // A bolt never hits the player who fired it.
                    if (v.method_5667().equals(b.owner)) continue;
                    // damage
                    DamageUtil.safeDamage(server, v, (class_1657) server.method_66347(b.owner), 1.8f);
                    // hit particles
                    safeSpawn(server, class_2398.field_11249, v.method_23317(), v.method_23323(0.5), v.method_23321(), 20, 0.2, 0.2, 0.2, 0.0);
                    remove = true;
                    // A bolt damages at most one victim, the first one in the returned list.
                    break;
                }
                // stopped by a non-air block or too old
                if (!remove) {
                    // Only the block at the new position is checked, after the move.
                    class_2680 state = server.method_8320(class_2338.method_49638(b.pos));
                    if (!state.method_26215()) remove = true;
                }
                if (!remove && b.ticks >= 6) remove = true; // lifespan 6 ticks
                if (remove) ACTIVE_BOLTS.remove(i);
            }
        } catch (Throwable ignored) {}
    }
    /**
     * A missing or zero entry means no channel is running for that player. These maps are keyed by
     * player, not by stack, and every exit path clears both maps together.
     */
    private static final Object2LongOpenHashMap<UUID> CHANNEL_UNTIL_MS = new Object2LongOpenHashMap<>();
    // channel start positions and last active sphere per player
    private static final Object2ObjectOpenHashMap<UUID, class_243> CHANNEL_START_POS = new Object2ObjectOpenHashMap<>();
    private static final Object2ObjectOpenHashMap<UUID, UUID> ACTIVE_DOME_UUID = new Object2ObjectOpenHashMap<>();

    // ───────── Shift+use channeled ability (2s) ─────────
    /**
     * Shift+Use channeled ability (Mana Storm Dome): cast during crouch for 2s (only if mana full or can pay 100).
     */
    public static void usageTick(class_1657 player, class_1799 stack, int remainingUseTicks) {
        if (player == null || player.method_31481() || !player.method_5805()) return;
        class_1937 world = player.method_37908();
        if (world.field_9236) return;
        if (!(world instanceof class_3218 server)) return;
        // Only channel ability while crouching
        if (player.method_5715()) {
            long now = System.currentTimeMillis();
            long until = CHANNEL_UNTIL_MS.getOrDefault(player.method_5667(), 0L);
            if (until == 0L) {
                // start
                if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
                CrazySlotsComponents.CrazySlotsData data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                long baseCd = 12000L;
                // 12000 × 0.7 gives an 8400 ms cooldown. It is checked only when a channel starts.
                long cd = (long)(baseCd * 0.7);
                // Returning here also skips the low-mana warning and action bar for this tick.
                if (!data.canUseAbility(now, cd)) return;
                // The two seconds are wall-clock time, so the number of ticks needed to finish
                // varies with server lag.
                CHANNEL_UNTIL_MS.put(player.method_5667(), now + 2000L);
                CHANNEL_START_POS.put(player.method_5667(), player.method_19538());
                // These 60-tick effects outlast the 2-second channel.
                player.method_6092(new class_1293(class_1294.field_5909, 60, 255, true, false));
                player.method_6092(new class_1293(class_1294.field_5901, 60, 10, true, false));
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14802, class_3419.field_15248, 0.7f, 1.0f);
            } else {
                // continue or finish
                player.method_6092(new class_1293(class_1294.field_5909, 10, 255, true, false));
                // movement interruption
                class_243 start = CHANNEL_START_POS.get(player.method_5667());
                if (start != null && player.method_19538().method_1025(start) > 0.36) { // breaking if moved more than 0.6 blocks
                    CHANNEL_UNTIL_MS.remove(player.method_5667());
                    CHANNEL_START_POS.remove(player.method_5667());
                    player.method_7353(class_2561.method_43470("§c§lCHANNEL INTERRUPTED"), true);
                    return;
                }
                if (now >= until) {
                    int cost = 100;
                    boolean full = ManaMechanics.isFullMana(stack);
                    // At full mana the short-circuit skips trySpend, so the dome costs nothing.
                    if (full || ManaMechanics.trySpend(stack, cost, player)) {
                        // spawn Mana Storm dome at player feet
                        spawnStormDome(server, player);
                        CrazySlotsComponents.CrazySlotsData data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                        // The cooldown is stamped at completion, so the 8400 ms counts from the
                        // cast, about 2 s after the check.
                        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        CHANNEL_UNTIL_MS.remove(player.method_5667());
                        CHANNEL_START_POS.remove(player.method_5667());
                    } else {
                        // A failed payment ends the channel without recording a cooldown.
                        world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.5f, 0.5f);
                        CHANNEL_UNTIL_MS.remove(player.method_5667());
                        CHANNEL_START_POS.remove(player.method_5667());
                        return;
                    }
                }
            }
        } else {
            // Releasing crouch cancels silently, with no message or sound.
            CHANNEL_UNTIL_MS.remove(player.method_5667());
            CHANNEL_START_POS.remove(player.method_5667());
        }

        // visual when mana < 20 tick
        int mana = ManaMechanics.getMana(stack);
        // Like the action bar below, this runs on one tick in 20 of the player's counter, about
        // once per second.
        if (mana < 20 && (player.field_6012 % 20) == 0) {
            safeSpawn(server, class_2398.field_11215, player.method_23317(), player.method_23318() + 1.1, player.method_23321(), 2, 0.02, 0.02, 0.02, 0.01);
            world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.5f);
        }
        // Show mana actionbar only every second
        if ((player.field_6012 % 20) == 0) {
            ManaMechanics.showManaActionBar(player, stack);
        }
    }

    public static void onStoppedUsing(class_1657 player, class_1799 stack, int remainingUseTicks) {
        // a channel not finished ends with the use
        if (player.method_37908().field_9236) return;
        CHANNEL_UNTIL_MS.remove(player.method_5667());
        CHANNEL_START_POS.remove(player.method_5667());
    }

    // ───────── Swing to fire Arcane Bolt ─────────
    /**
     * Swing to fire Arcane Bolt.
     */
    public static void onSwingServer(class_1657 player, class_1799 stack) {
        if (player == null || player.method_31481() || !player.method_5805()) return;
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;
        // Fire single bolt
        spawnBolt(player);
    }

    /**
     * Spawn the channeled Mana Storm dome at the player's location.
     */
    private static void spawnStormDome(class_3218 server, class_1657 player) {
        if (server == null || server.method_8608() || player == null || player.method_31481() || !player.method_5805()) return;
        // Discard previous dome for this player if any still exists
        UUID prevUuid = ACTIVE_DOME_UUID.get(player.method_5667());
        // The old dome is discarded before the new spawn is tried, so a failed spawn leaves the
        // player with no dome.
        if (prevUuid != null) {
            class_1297 prev = server.method_66347(prevUuid);
            if (prev != null) prev.method_31472();
        }

        // create and spawn new dome
        ManaStormEntity dome = new ManaStormEntity(server, player.method_19538().method_1031(0, 0.1, 0), 20f, 200, player.method_5667());
        boolean spawned = server.method_8649(dome);
        // On failure the map keeps the previous UUID and no effects play.
        if (!spawned) {
            return;
        }
        // Entries are never removed when a dome ends. The null check above handles UUIDs that no
        // longer resolve.
        ACTIVE_DOME_UUID.put(player.method_5667(), dome.method_5667());
        // play spawn sfx
        if (ModSounds.ABILITY_FEEDBACK != null) server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.7f, 1.0f);
        // immediate spawn visual (burst) to make channel feedback
        safeSpawn(server, class_2398.field_11207, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 15, 0.2, 0.2, 0.2, 0.02);
        safeSpawn(server, class_2398.field_11214, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 10, 0.2, 0.2, 0.2, 0.02);
        safeSpawn(server, class_2398.field_11215, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 10, 0.1, 0.1, 0.1, 0.01);

        // play Arcane Staff SFX if available
        if (ModSounds.ARCANE_STAFF_SFX != null) server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ARCANE_STAFF_SFX, class_3419.field_15248, 0.7f, 1.0f);
        server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14802, class_3419.field_15248, 0.7f, 1.0f);
        server.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15163, class_3419.field_15248, 0.7f, 0.8f);
    }

    // ───────── Idle tick ─────────
    public static void tickIdle(class_1657 player, class_1799 stack) {
        class_1937 world = player.method_37908();
        if (world.field_9236) return;
    }

    // ───────── On hit: fire an Arcane Bolt ─────────
    public static void onPostHit(class_1937 world, class_1309 target, class_1309 attacker) {
        if (!(world instanceof class_3218 server)) return;
        if (attacker == null || attacker.method_31481() || !(attacker instanceof class_1657 player)) return;
        // rate-limit to avoid flooding: fire from hits at most once per 10 ticks (500ms)
        long nowTick = server.method_8510();
        long last = LAST_BOLT_TICK.getOrDefault(player.method_5667(), 0L);
        if (nowTick - last < 10L) return;
        LAST_BOLT_TICK.put(player.method_5667(), nowTick);
        spawnBolt(player);
    }

    /**
     * Mana regen handler for Form 8 staff.
     */
    public static void regenHeld(class_1799 stack, boolean activelyHolding) {
        long now = System.currentTimeMillis();
        double mult = activelyHolding ? 1.25 : 1.0; // +25% when actively holding
        ManaMechanics.regen(stack, now, mult);
    }

    /**
     * Server-side passives for Form 8 staff: self effects, effects on nearby hostiles, tip particles
     * and turning fluids below the player into solid blocks.
     */
    public static void tickPassives(class_1657 player, class_1799 stack) {
        class_1937 world = player.method_37908();
        if (!(world instanceof class_3218 server)) return;

        // 1) apply a short effect for 0.3s (6 ticks) to self
        player.method_6092(new class_1293(class_1294.field_5918, 6, 0, true, false, true));

        // 1b) apply Night Vision for 11s (220 ticks) to self
        player.method_6092(new class_1293(class_1294.field_5925, 220, 0, true, false, true));

        // 2) apply an effect (no particles) for 3s (60 ticks) to hostile mobs within 50 blocks of this player.
        if ((player.field_6012 % 20) == 0) {
            double r = 50;
            // This is a cube with 100-block sides, so its corners reach past 50 blocks in
            // straight-line distance.
            class_238 box = new class_238(player.method_23317() - r, player.method_23318() - r, player.method_23321() - r, player.method_23317() + r, player.method_23318() + r, player.method_23321() + r);
            List<class_1588> hostiles = server.method_8390(class_1588.class, box, class_1297::method_5805);
            // Only the first 30 mobs in list order are affected on each run. The rest wait for a
            // later run.
            int cap = 30; // limit how many mobs are affected in one tick for TPS safety
            for (class_1588 h : hostiles) {
                if (cap-- <= 0) break;
                // particles hidden for targets
                h.method_6092(new class_1293(class_1294.field_5912, 60, 0, true, false, true));
            }
        }

        // 3) subtle staff particle above tip while held (every 1s, 1.5 blocks ahead of the eyes)
        if ((player.field_6012 % 20) == 0) {
            class_243 eye = player.method_33571();
            class_243 look = player.method_5828(1f).method_1029();
            class_243 tip = eye.method_1019(look.method_1021(1.5)).method_1031(0, 0.3, 0);
            safeSpawn(server, class_2398.field_11215, tip.field_1352, tip.field_1351, tip.field_1350, 2, 0.0, 0.0, 0.0, 0.0);
        }

        // 4) terrain conversion (throttled): water -> ice, lava -> obsidian
        if ((player.field_6012 % 5) == 0) {
            // If the feet are at y = 65 on top of a block, base is the block at y = 64, and the
            // 3×3 layer converted is at y = 63.
            class_2338 base = class_2338.method_49637(player.method_23317(), player.method_23318() - 0.1, player.method_23321());
            // convert fluids in a 3x3 footprint one layer below the base position
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 p = base.method_10069(dx, -1, dz);
                    class_2680 s = server.method_8320(p);
                    if (s.method_27852(class_2246.field_10382) || (s.method_26227().method_15771() && s.method_26227().method_15767(class_3486.field_15517))) {
                        server.method_8501(p, class_2246.field_10295.method_9564());
                    } else if (s.method_27852(class_2246.field_10164) || (s.method_26227().method_15771() && s.method_26227().method_15767(class_3486.field_15518))) {
                        server.method_8501(p, class_2246.field_10540.method_9564());
                    }
                }
            }
        }
    }
}
