/*
 * Runs a server-side slot-machine roll for each player. startRoll checks the request, clears that
 * player's old stands and pending-form tags, and builds an ActiveRoll whose begin spawns a tagged
 * stand and schedules tick. Two maps keyed by player UUID hold the live roll and its stand UUID;
 * they are filled only after begin succeeds and are emptied by cancel or complete. Each tick spins
 * and raises the stand and cycles random form items, shows the final form at tick 51, and at tick
 * 80 calls giveWeapon, which builds the weapon, plays effects, puts it in the hand or inventory
 * and cleans up. The handlers registered in init cancel rolls on disconnect or death, block
 * interaction with roll stands and remove any roll stand whose UUID is not in the stand map.
 */
package teltenex.util;

import teltenex.CrazySlots;
import teltenex.RollAnimationPacket;
import teltenex.component.CrazySlotsComponents;
import teltenex.item.CrazySlotsItem;
import teltenex.item.CrazySlotsModelHelper;
import teltenex.item.FormItems;
import teltenex.sound.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Server-side rolling animation lifecycle scheduler.
 *
 * <p>Coordinates the slot machine rolling sequence: spawns an invisible tagged armor stand holding the Crazy Slots item,
 * spins it while cycling through form items, slows the player during the roll, cancels on disconnect, death or when the
 * item is dropped nearby, and finally hands out the weapon for the chosen form with reveal effects and a title.
 *
 * <p>Ticks run through {@link TaskScheduler}. State is stored in concurrent maps.
 */

public final class RollAnimationManager {
    /**
     * Private constructor; all state and entry points are static.
     */
    private RollAnimationManager() {
    }

    /**
     * Maps a player UUID to that player's roll in progress; a key here is what isPlayerRolling
     * reports and what makes startRoll refuse a second roll.
     */
    private static final Map<UUID, ActiveRoll> ACTIVE_ROLLS = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the UUID of that roll's stand; the world-tick sweep removes any
     * roll-tagged stand whose UUID is not among these values, so a stand survives only while its
     * entry is here.
     */
    private static final Map<UUID, UUID> PLAYER_STANDS = new ConcurrentHashMap<>();

    /** Registers the event handlers that cancel rolls and clean up animation stands. */
    public static void init() {
        // Cancelling drops both map entries for the handler's player, and the now-untracked stand
        // is removed at the next world-tick sweep.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                cancel(handler.field_14140, CancelReason.DISCONNECT)
        );
        // When a player dies, immediately cancel any active roll so it cannot
        // continue firing callbacks.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths of other living entities are ignored, since only server players can own a
            // roll.
            if (entity instanceof class_3222 serverPlayer) {
                cancel(serverPlayer, CancelReason.DEATH);
            }
        });
        // Prevent interaction with the animation marker armor stand.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // An armor stand with the roll tag returns the failing result, which stops the
            // interaction; every other entity gets the pass result and is handled normally.
            if (entity instanceof class_1531 && entity.method_5752().contains("CRAZY_SLOTS_ROLL")) {
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        // Every world tick, remove any 'CRAZY_SLOTS_ROLL' armor stand that is
        // not tracked by an active roll.
        ServerTickEvents.END_WORLD_TICK.register((class_3218 sw) -> {
            // The query box is unbounded on every axis, so the search covers the whole world on
            // every tick, and containsValue then walks all tracked stand UUIDs for each match.
            List<class_1531> stands = sw.method_8390(class_1531.class,
                    new class_238(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
                            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY),
                    s -> s.method_5752().contains("CRAZY_SLOTS_ROLL"));
            for (class_1531 s : stands) {
                if (!PLAYER_STANDS.containsValue(s.method_5667())) {
                    // Untracked stands, such as one left behind by a cancelled roll or a refused
                    // schedule, are killed here.
                    s.method_5768(sw);
                }
            }
        });
    }

    /**
     * A null player reports false rather than failing.
     */
    public static boolean isPlayerRolling(class_3222 player) {
        return player != null && ACTIVE_ROLLS.containsKey(player.method_5667());
    }

    /**
     * Returns null when the player has no tracked stand.
     */
    public static UUID getTrackedStand(class_3222 player) {
        return PLAYER_STANDS.get(player.method_5667());
    }

    public static boolean startRoll(class_3222 player, class_1268 hand, class_1799 sourceStack, int finalForm) {
        // Returns false before any state changes when the player is null, the world is
        // client-side, or the player already has an active roll.
        if (player == null || player.method_37908().method_8608() || ACTIVE_ROLLS.containsKey(player.method_5667())) {
            return false;
        }
        if (!(player.method_37908() instanceof class_3218 world)) {
            return false;
        }
        // The stack must be a CrazySlotsItem; giveWeapon later puts the weapon in the hand only if
        // the hand still holds this exact instance.
        if (!(sourceStack.method_7909() instanceof CrazySlotsItem)) {
            return false;
        }

        // Pre-clean existing stands or pending tags for THIS player to avoid
        // duplicate stands caused by stale state.
        cancel(player, CancelReason.TIMEOUT);
        // The player cannot be in ACTIVE_ROLLS at this point, so the cancel above can only drop a
        // stale PLAYER_STANDS entry. This search then kills any roll or animation stand that
        // carries this player's OWNER_ tag within 64 blocks of their bounding box. Failures are
        // swallowed, so cleanup never blocks a new roll.
        try {
            List<class_1531> oldStands = world.method_8390(class_1531.class, player.method_5829().method_1014(64.0),
                    s -> (s.method_5752().contains("CRAZY_SLOTS_ROLL") || s.method_5752().contains("CRAZY_SLOTS_ANIMATION")) && s.method_5752().contains("OWNER_" + player.method_5667().toString()));
            for (class_1531 s : oldStands) {
                try {
                    s.method_5768(world);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // The tags are copied before removal because removing from the set being iterated
            // could throw ConcurrentModificationException; stale CS_PENDING_FORM_ tags from
            // earlier rolls go first.
            Set<String> tagsCopy = new HashSet<>(player.method_5752());
            for (String t : tagsCopy) {
                if (t.startsWith("CS_PENDING_FORM_")) {
                    try { player.method_5738(t); } catch (Throwable ignored) {}
                }
            }
            // The tag carries the requested form before clamping, so finalForm 3 gives
            // CS_PENDING_FORM_3, while ActiveRoll clamps its own copy to 1..9.
            player.method_5780("CS_PENDING_FORM_" + finalForm);
        } catch (Throwable ignored) {}

        ActiveRoll roll = new ActiveRoll(player, world, hand, sourceStack, finalForm);
        // A failed begin leaves nothing in either map, so the world-tick sweep removes any stand
        // it did spawn.
        if (!roll.begin()) {
            return false;
        }

        ACTIVE_ROLLS.put(player.method_5667(), roll);
        PLAYER_STANDS.put(player.method_5667(), roll.getStandUuid());
        return true;
    }

    /**
     * Both entries are removed before ActiveRoll.cancel runs, so lookups already see no roll. It
     * is called with grantWeapon false, so a cancelled roll never hands out the weapon, and the
     * stand is left for the world-tick sweep.
     */
    public static void cancel(class_3222 player, CancelReason reason) {
        if (player == null) {
            return;
        }

        ActiveRoll roll = ACTIVE_ROLLS.remove(player.method_5667());
        PLAYER_STANDS.remove(player.method_5667());
        if (roll != null) {
            roll.cancel(false, reason);
        }
    }

    /**
     * Called from giveWeapon and from the cleanup branch in tick; unlike cancel it does not stop
     * the scheduled task or touch the roll object.
     */
    private static void complete(UUID playerUuid) {
        PLAYER_STANDS.remove(playerUuid);
        ACTIVE_ROLLS.remove(playerUuid);
    }

    /**
     * startRoll passes TIMEOUT for its pre-clean, the disconnect and death listeners pass
     * DISCONNECT and DEATH, and the dropped-item branch passes ITEM_LOST.
     */
    private enum CancelReason {
        DISCONNECT,
        DEATH,
        ITEM_LOST,
        TIMEOUT,
        CHUNK_UNLOADED
    }

    /**
     * Holds the state of one roll for one player UUID. The player and the stand are looked up
     * again by UUID on each use rather than kept as references, so a player who leaves or a stand
     * that disappears shows up as null.
     */
    private static final class ActiveRoll {
        /**
         * Upper limit on the particles that spawnParticlesAt may emit over the whole roll.
         */
        private static final int PARTICLE_BUDGET_MAX = 400;

        private final UUID playerUuid;
        private final class_3218 world;
        private final class_1268 hand;
        private final class_1799 sourceStack;
        private final int finalForm;
        private final long startTimeMs;

        /**
         * Set in begin right after the spawn attempt, whether or not the spawn succeeded.
         */
        private UUID standUuid;
        /**
         * Stays -1 until begin schedules tick; begin treats a -1 from the scheduler as failure.
         */
        private int schedulerTaskId = -1;
        /**
         * Counts animated ticks. It is incremented before the phase checks, so the first animated
         * tick sees 1, and the thresholds 25, 35, 50, 51, 79 and 80 in tick are compared against
         * it.
         */
        private int ticks;
        private int particleBudget = PARTICLE_BUDGET_MAX;
        private boolean revealed;
        /**
         * Set when the roll reaches its end or is cancelled; a tick that sees it true only cleans
         * up.
         */
        private boolean finished;
        /**
         * Drawn once per roll; when true, a second spin sound at pitch 1.1 plays alongside each
         * main spin sound.
         */
        private boolean altSpinLayer;

        ActiveRoll(class_3222 player, class_3218 world, class_1268 hand, class_1799 stack, int finalForm) {
            this.playerUuid = player.method_5667();
            this.world = world;
            this.hand = hand;
            this.sourceStack = stack;
            // Clamping keeps getFormItem and the FORM_SPAWN index in range; for example 0 becomes
            // 1 and 12 becomes 9.
            this.finalForm = class_3532.method_15340(finalForm, 1, 9);
            this.startTimeMs = System.currentTimeMillis();
            try {
                // If the random draw throws, altSpinLayer stays false.
                this.altSpinLayer = world.method_8409().method_43056();
            } catch (Throwable ignored) {
            }
        }

        UUID getStandUuid() {
            return standUuid;
        }

        /**
         * Returns false when the player is gone, the stand did not spawn or the scheduler returned
         * -1; only a true result puts the roll into the maps.
         */
        boolean begin() {
            class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
            if (player == null) {
                return false;
            }

            // The stand starts 1.5 blocks above the player's feet; tick raises it 0.025 per tick
            // for 80 ticks, so by the reveal it is 3.5 above that starting point.
            class_1531 stand = new class_1531(world, player.method_23317(), player.method_23318() + 1.5, player.method_23321());
            stand.method_5648(true);
            stand.method_5875(true);
            stand.method_5684(true);
            // The interact blocker and the world-tick sweep match on CRAZY_SLOTS_ROLL, and
            // startRoll finds this player's old stands by the OWNER_ tag.
            stand.method_5780("CRAZY_SLOTS_ROLL");
            // Also mark as an animation stand
            stand.method_5780("CRAZY_SLOTS_ANIMATION");
            try { stand.method_5780("OWNER_" + player.method_5667().toString()); } catch (Throwable ignored) {}
            // The stand holds the plain Crazy Slots item in its main hand until tick 1 swaps in a
            // form item.
            stand.method_5673(class_1304.field_6173, new class_1799(CrazySlots.CrazySlots_ITEM));
            // standUuid is recorded before the success check, so it is set in both outcomes.
            boolean spawned = world.method_8649(stand);
            this.standUuid = stand.method_5667();
            if (!spawned || stand.method_31481()) {
                // When the stand cannot exist, the player still gets the weapon at once and the
                // animation is skipped.
                giveWeapon(player);
                return false;
            }

            // The effect lasts 100 ticks, longer than the 80-tick roll, and is taken off by
            // removePlayerLocks on the normal end, the cancel path and the dropped-item path.
            applyPlayerLocks(player);
            // Tells the client that the roll for this form has started; the second value is 0 here
            // and 1 at the reveal in giveWeapon.
            ServerPlayNetworking.send(player, new RollAnimationPacket(finalForm, 0));
            try {
                // Two spellings of the rolling tag are set, and the cleanup in cancel, giveWeapon
                // and the dropped-item branch removes both.
                player.method_5780("CRAZY_SLOTS_ROLLING");
                player.method_5780("CrazySlotsRolling");
            } catch (Throwable ignored) {}
            player.method_23667(hand, true);

            try {
                if (ModSounds.SLOT_MACHINE_SPIN != null) {
                    world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.SLOT_MACHINE_SPIN, class_3419.field_15248, 0.7f, 1.0f);
                }
                if (altSpinLayer && ModSounds.CRAZY_SLOTS_SPIN != null) {
                    world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.CRAZY_SLOTS_SPIN, class_3419.field_15248, 0.7f, 1.1f);
                }
            } catch (Throwable ignored) {
            }

            // If the scheduler returns -1 the roll is refused, and because its stand never enters
            // PLAYER_STANDS, the world-tick sweep kills it.
            schedulerTaskId = TaskScheduler.scheduleRepeating(world, this::tick, 0, 1);
            return schedulerTaskId != -1;
        }

        /**
         * Returns true on every path that ends the roll and false while it should continue; any
         * Exception also ends it.
         */
        private boolean tick(int runCount) {
            try {
                class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
                class_1531 stand = getStand();
                // A set finished flag, an offline player or a missing stand each end the roll here
                // with cleanup only; no weapon is given on this path.
                if (finished || player == null || stand == null) {
                    if (player != null) {
                        removePlayerLocks(player);
                    }
                    if (stand != null) {
                        stand.method_5768(world);
                    }
                    complete(playerUuid);
                    return true;
                }

                // If a crazy_slots item is dropped near the player, treat it as lost and cancel the animation
                List<class_1542> dropped = world.method_8390(class_1542.class, player.method_5829().method_1014(10.0),
                        e -> e.method_5805() && e.method_6983() != null && e.method_6983().method_7909() instanceof CrazySlotsItem);
                // Any matching item entity within 10 blocks counts, whoever dropped it.
                if (!dropped.isEmpty()) {
                    // Remove the animation stand first.
                    if (stand != null && stand.method_5805()) {
                        try { stand.method_5768(world); } catch (Throwable ignored) {}
                    }
                    // Clear the rolling and pending-form tags.
                    try {
                        player.method_5738("CRAZY_SLOTS_ROLLING");
                        player.method_5738("CrazySlotsRolling");
                        Set<String> tagsCopy = new HashSet<>(player.method_5752());
                        for (String t : tagsCopy) {
                            if (t.startsWith("CS_PENDING_FORM_")) {
                                try { player.method_5738(t); } catch (Throwable ignored) {}
                            }
                        }
                    } catch (Throwable ignored) {}
                    // Discard one dropped item entity and return its stack to the player
                    boolean placed = false;
                    // Only the first live, non-empty stack is taken: its entity is discarded and a
                    // copy goes to the player, while any further matches stay on the ground.
                    for (int idx = 0; idx < dropped.size(); idx++) {
                        class_1542 it = dropped.get(idx);
                        if (it == null || it.method_31481()) continue;
                        class_1799 recover = it.method_6983();
                        if (!placed && recover != null && !recover.method_7960()) {
                            try { it.method_31472(); } catch (Throwable ignored) {}
                            boolean inserted = player.method_31548().method_7394(recover.method_7972());
                            // When insertion fails, the stack goes into the first empty slot by
                            // index; with none free, slot 0 is overwritten and its old contents
                            // are dropped at the player's feet.
                            if (!inserted) {
                                int empty = -1;
                                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                                    if (player.method_31548().method_5438(i).method_7960()) { empty = i; break; }
                                }
                                if (empty >= 0) {
                                    player.method_31548().method_5447(empty, recover.method_7972());
                                } else {
                                    class_1799 old0 = player.method_31548().method_5438(0).method_7972();
                                    player.method_31548().method_5447(0, recover.method_7972());
                                    if (!old0.method_7960()) {
                                        try { world.method_8649(new class_1542(world, player.method_23317(), player.method_23318(), player.method_23321(), old0)); } catch (Throwable ignored) {}
                                    }
                                }
                            }
                            placed = true;
                        }
                    }
                    try {
                        player.method_7353(class_2561.method_43470("§eAnimation cancelled - Crazy Slots returned to inventory"), true);
                    } catch (Throwable ignored) {}
                    removePlayerLocks(player);
                    // The manager's cancel clears both map entries and stops the scheduled task
                    // without granting a weapon; the stand was already killed above.
                    RollAnimationManager.cancel(player, CancelReason.ITEM_LOST);
                    return true;
                }
                // Incremented only after the early-exit checks, so a tick that ends the roll early
                // is not counted.
                ticks++;

                if (ticks > 85) {
                    finished = true;
                    giveWeapon(player);
                    removePlayerLocks(player);
                    return true;
                }

                // Spin sounds repeat every 20 ticks, at ticks 20, 40, 60 and 80.
                if (ticks % 20 == 0) {
                    try {
                        if (ModSounds.SLOT_MACHINE_SPIN != null) {
                            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.SLOT_MACHINE_SPIN, class_3419.field_15248, 0.7f, 1.0f);
                        }
                        if (altSpinLayer && ModSounds.CRAZY_SLOTS_SPIN != null) {
                            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.CRAZY_SLOTS_SPIN, class_3419.field_15248, 0.7f, 1.1f);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Spin slows down over time but never below 0.5 degrees per tick
                float deltaYaw = Math.max(0.5F, 10F - ticks / 10F);
                // For example, tick 1 turns 9.9 degrees, tick 50 turns 5.0 and tick 80 turns 2.0;
                // the 0.5 floor would only take over from tick 95.
                spin(stand, deltaYaw);

                stand.method_5814(stand.method_23317(), stand.method_23318() + 0.025, stand.method_23321());
                double r = 0.8;
                double angle = ticks * 0.2;
                // Sixteen particles sit π/8 (22.5 degrees) apart on a ring of radius 0.8, half a
                // block above the stand; the start angle advances 0.2 radians per tick, so the
                // ring appears to turn.
                for (int i = 0; i < 16; i++) {
                    double a = angle + i * (Math.PI / 8);
                    double px = stand.method_23317() + r * Math.cos(a);
                    double pz = stand.method_23321() + r * Math.sin(a);
                    try { world.method_65096(class_2398.field_11215, px, stand.method_23318() + 0.5, pz, 1, 0, 0, 0, 0); } catch (Throwable ignored) {}
                }

                // Form cycling slows in steps: every tick through 25, every second tick from 26 to
                // 35 (26, 28, 30, 32, 34), every fourth tick from 36 to 50 (36, 40, 44, 48); the
                // final form is then fixed at tick 51 and held until the reveal.
                if (ticks <= 25) {
                    equipRandom(stand);
                } else if (ticks <= 35) {
                    if (ticks % 2 == 0) {
                        equipRandom(stand);
                    }
                } else if (ticks <= 50) {
                    if (ticks % 4 == 0) {
                        equipRandom(stand);
                    }
                } else if (ticks == 51) {
                    equipFinal(stand);
                }

                // The chime plays one tick before the reveal and falls back to a vanilla sound
                // when the mod sound is null.
                if (ticks == 79) {
                    try {
                        if (ModSounds.LUCKY_CHIME != null) {
                            world.method_43128(null, stand.method_23317(), stand.method_23318(), stand.method_23321(), ModSounds.LUCKY_CHIME, class_3419.field_15248, 0.7f, 1.0f);
                        } else {
                            world.method_43128(null, stand.method_23317(), stand.method_23318(), stand.method_23321(), class_3417.field_14709, class_3419.field_15248, 0.7f, 1.0f);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Ticks below 80 keep the roll running; tick 80 is the reveal.
                if (ticks < 80) {
                    return false;
                }

                // finished is set before giveWeapon, so any later tick only cleans up.
                finished = true;
                giveWeapon(player);
                removePlayerLocks(player);
                return true;
            } catch (Exception ignored) {
                return true;
            }
        }

        /**
         * The yaw is copied to the body and head yaw as well, so the held item turns with the
         * stand.
         */
        private void spin(class_1531 stand, float degrees) {
            stand.method_36456(stand.method_36454() + degrees);
            stand.method_5636(stand.method_36454());
            stand.method_5847(stand.method_36454());
        }

        private void equipRandom(class_1531 stand) {
            // nextInt(9) yields 0..8, so the shown form is 1..9, and the same form may repeat.
            equipStand(stand, world.method_8409().method_43048(9) + 1);
        }

        private void equipFinal(class_1531 stand) {
            equipStand(stand, finalForm);
        }

        /**
         * Marks the roll finished and stops its task; the stand is not removed here and is left
         * for the world-tick sweep once its map entry is gone.
         */
        void cancel(boolean grantWeapon, CancelReason reason) {
            finished = true;
            TaskScheduler.cancel(schedulerTaskId);

            // If the player can no longer be found, only the flag and the task are handled.
            class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
            if (player != null) {
                removePlayerLocks(player);
                try {
                    player.method_5738("CRAZY_SLOTS_ROLLING");
                    player.method_5738("CrazySlotsRolling");
                } catch (Throwable ignored) {}

                if (grantWeapon) {
                    giveWeapon(player);
                }
            }
        }

        /**
         * Looks the stand up by UUID in the roll's world on each call; returns null when it was
         * never spawned or cannot be found.
         */
        private class_1531 getStand() {
            if (standUuid != null && world != null) {
                return (class_1531) world.method_66347(standUuid);
            }
            return null;
        }

        /**
         * Reached at the reveal, and from begin when the stand failed to spawn. The stand is read
         * before it is killed, so the effects can be centred on it, and complete runs last, so
         * isPlayerRolling stays true until the weapon has been handed over.
         */
        private void giveWeapon(class_3222 player) {
            long now = System.currentTimeMillis();
            class_1799 finalStack = new class_1799(getFormItem(finalForm));
            CrazySlotsComponents.CrazySlotsData contract =
                    new CrazySlotsComponents.CrazySlotsData(finalForm, now, 0L, world.method_8510() + 6000L, player.method_5667());
            finalStack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, contract);
            finalStack.method_57379(CrazySlotsComponents.TIMER_DATA,
                    new CrazySlotsComponents.TimerData(world.method_8510(), finalForm));

            // Apply the model for the form
            CrazySlotsModelHelper.applyFormModel(finalStack, finalForm);

            class_1531 stand = getStand();
            // Effects are centred on the stand while it exists, otherwise on the player.
            double sx = stand != null ? stand.method_23317() : player.method_23317();
            double sy = stand != null ? stand.method_23318() : player.method_23318();
            double sz = stand != null ? stand.method_23321() : player.method_23321();

            try { world.method_65096(class_2398.field_11221, sx, sy + 0.5, sz, 1, 0, 0, 0, 0); } catch (Throwable ignored) {}
            try { world.method_65096(class_2398.field_11248, sx, sy + 0.5, sz, 100, 0.6, 0.6, 0.6, 0.05); } catch (Throwable ignored) {}
            world.method_43128(null, sx, sy, sz, class_3417.field_15188, class_3419.field_15248, 1.2f, 1.0f);
            // Play the form-specific spawn sound
            try {
                // The index is the form minus one, clamped to 0..8, so form 9 uses FORM_SPAWN[8].
                int idx = class_3532.method_15340(finalForm - 1, 0, 8);
                if (ModSounds.FORM_SPAWN[idx] != null) {
                    world.method_43128(null, sx, sy, sz, ModSounds.FORM_SPAWN[idx], class_3419.field_15248, 1.0f, 1.0f);
                }
            } catch (Throwable ignored) {}

            ServerPlayNetworking.send(player, new RollAnimationPacket(finalForm, 1));
            sendTitle(player, class_2561.method_43470("§6§l✦ CRAZY SLOTS ✦"),
                    class_2561.method_43470("§6§lFORM #" + finalForm));

            // The held stack is read before the loop below empties a slot, so the identity check
            // still sees the original stack even when its slot is the one cleared.
            class_1799 inHand = player.method_5998(hand);
            // Remove the first crazy slots stack from the inventory if present
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s != null && s.method_7909() instanceof CrazySlotsItem) {
                    player.method_31548().method_5441(i);
                    break;
                }
            }

            // Place the final weapon in the player's hand if they are still holding the
            // original crazy slots stack; otherwise give it to them.
            if (inHand == sourceStack && inHand.method_7909() instanceof CrazySlotsItem) {
                // This is reference equality, not item equality: the hand gets the weapon only if
                // it still holds the exact stack instance passed to startRoll.
                player.method_6122(hand, finalStack);
            } else {
                // Player is no longer holding the original item — add the weapon
                // to their inventory.
                player.method_7270(finalStack);
            }

            if (stand != null) {
                stand.method_5768(world);
            }
            // Final cleanup of player tags/state
            try {
                Set<String> tagsCopy = new HashSet<>(player.method_5752());
                for (String t : tagsCopy) {
                    if (t.startsWith("CS_PENDING_FORM_")) {
                        try { player.method_5738(t); } catch (Throwable ignored) {}
                    }
                }
                try { player.method_5738("CRAZY_SLOTS_ROLLING"); player.method_5738("CrazySlotsRolling"); } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}

            complete(playerUuid);
        }

        private void applyPlayerLocks(class_3222 player) {
            // The effect runs 100 ticks at amplifier 0, with its ambient, particle and icon flags
            // all false.
            player.method_6092(new class_1293(class_1294.field_5909, 100, 0, false, false, false));
        }

        private void removePlayerLocks(class_3222 player) {
            // Removes that effect type whole, including any instance the player had from another
            // source.
            player.method_6016(class_1294.field_5909);
        }

        private void spawnParticlesAt(class_2394 effect, int requested, double spread, double x, double y, double z) {
            // Spawns at most what is left of the budget and deducts it; for example, asking for
            // 100 with 30 left spawns 30, and every later call then returns early.
            int allowed = Math.min(requested, particleBudget);
            if (allowed <= 0) {
                return;
            }
            particleBudget -= allowed;
            try { world.method_65096(effect, x, y, z, allowed, spread, spread, spread, 0.05); } catch (Throwable ignored) {}
        }

        private void sendTitle(class_3222 player, class_2561 title, class_2561 subtitle) {
            // The timing packet goes first (5 ticks fade in, 40 stay, 5 fade out), then the title
            // and the subtitle.
            player.field_13987.method_14364(new class_5905(5, 40, 5));
            player.field_13987.method_14364(new class_5904(title));
            player.field_13987.method_14364(new class_5903(subtitle));
        }

        private void equipStand(class_1531 stand, int formId) {
            class_1799 display = new class_1799(getFormItem(formId));
            stand.method_5673(class_1304.field_6173, display);
        }

        private class_1792 getFormItem(int formId) {
            // Maps forms 1..9 to their items; any other value falls back to the form 1 item.
            return switch (formId) {
                case 1 -> FormItems.FORM1_SCYTHE;
                case 2 -> FormItems.FORM2_SCYTHE;
                case 3 -> FormItems.FORM3_CLOVER_HAND;
                case 4 -> FormItems.FORM4_RIFLE;
                case 5 -> FormItems.FORM5_HAMMER;
                case 6 -> FormItems.FORM6_BOW;
                case 7 -> FormItems.FORM7_KATANA;
                case 8 -> FormItems.FORM8_STAFF;
                case 9 -> FormItems.FORM9_SCEPTER;
                default -> FormItems.FORM1_SCYTHE;
            };
        }
    }
}
