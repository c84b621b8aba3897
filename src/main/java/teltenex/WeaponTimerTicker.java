/*
 * Expires timed Nen contracts held in player inventories and shows how long they have left,
 * running once per server tick. onServerTick walks the online players. A dead player has each
 * timed contract reverted by resetAllContracts. A living one goes through tickPlayer, which calls
 * endContract for each stack whose stored expiration tick has been reached. Every 20 ticks the
 * shared tickCounter triggers updateLoreForAll and then updateNenBars, which rebuild item lore and
 * keep one bar per player in NEN_BARS. register must be called so the handler is attached to the
 * end-of-tick event at all.
 */
package teltenex;

import teltenex.component.CrazySlotsComponents;
import teltenex.item.BaseFormItem;
import teltenex.item.CrazySlotsItem;
import teltenex.sound.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Server tick handler for Nen contract updates and expiration.
 */
public final class WeaponTimerTicker {
    private WeaponTimerTicker() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(WeaponTimerTicker::onServerTick);
    }

    /**
     * Shared by all players; counts server ticks since the last lore and bar refresh, so that work
     * runs once per 20 ticks rather than every tick.
     */
    private static int tickCounter = 0;
    /**
     * One bar per player UUID, created on first need in updateNenBars and removed once that player
     * has no running contract.
     */
    private static final Map<UUID, class_3213> NEN_BARS = new ConcurrentHashMap<>();

    private static void onServerTick(MinecraftServer server) {
        // For each player, iterate inventory and tick Nen contracts
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_29504()) {
                // on death, reset all contracts back to default forms
                resetAllContracts(player);
                // Skipping tickPlayer for a dead player means no expiry effects or message are
                // produced while dead; the reset itself repeats on every tick the player stays
                // dead.
                continue;
            }
            tickPlayer(player);
        }
        // Throttle lore updates: only rebuild item lore once per second (20 ticks)
        tickCounter++;
        if (tickCounter >= 20) {
            tickCounter = 0;
            // ensure we apply lore for all players before bars update
            updateLoreForAll(server);
            updateNenBars(server);
        }
    }

    private static void tickPlayer(class_3222 player) {
        // World time in ticks; expirationTime is compared with it as an absolute tick, so a
        // contract set to end at tick 12000 ends on the first pass where world time is 12000 or
        // more.
        long nowTicks = player.method_51469().method_8510();
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            // Only BaseFormItem stacks can expire here, not the plain CrazySlotsItem; the
            // component check also covers endContract, which copies the owner from this component.
            if (stack.method_7909() instanceof BaseFormItem && stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
                var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                long expTick = data.expirationTime();
                // An expiration of 0 or less means no contract, so such stacks are never ended.
                if (expTick > 0 && nowTicks >= expTick) {
                    endContract(player, i);
                }
            }
        }
    }

    /**
     * Runs for every online player, dead ones included, and covers both item kinds accepted by
     * isWeaponForm.
     */
    private static void updateLoreForAll(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            long nowTicks = player.method_51469().method_8510();
            int size = player.method_31548().method_5439();
            for (int i = 0; i < size; i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!isWeaponForm(stack)) continue;
                if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) continue;
                var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                int formId = data.activeForm();
                long remainingMs = 0L;
                if (data.expirationTime() > 0L) {
                    // Clamped at 0 so an expired contract not yet replaced shows no time rather
                    // than a negative one; e.g. expiration 12100 at tick 12000 leaves 100 ticks,
                    // which becomes 5000 ms.
                    long ticksLeft = Math.max(0L, data.expirationTime() - nowTicks);
                    remainingMs = ticksLeft * 50L; // 20 ticks = 1 second
                }
                LoreBuilder.applyFixedLore(stack, formId, remainingMs);
            }
        }
    }

    private static boolean isWeaponForm(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item instanceof BaseFormItem || item instanceof CrazySlotsItem;
    }

    private static void updateLoreIfNeeded(class_1799 stack) {
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) return;
        var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
        int formId = data.activeForm();
        long remainingMs = data.expirationTime();
        LoreBuilder.applyFixedLore(stack, formId, remainingMs);
    }

    /**
     * The whole stack is replaced by a new Crazy Slots item in form 1, so other components on the
     * old stack are not carried over; the caller must have checked that the slot holds
     * CRAZY_SLOTS_DATA.
     */
    private static void endContract(class_3222 player, int slotIndex) {
        // Revert to Crazy Slots (form 1) and clear expiration
        class_1799 stack = player.method_31548().method_5438(slotIndex);
        var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
        class_1799 base = new class_1799(CrazySlots.CrazySlots_ITEM);
        // lastUsedTime is set 3000 ms in the past so canUseSpin's 3000 ms cooldown is already met
        // and the player can spin at once; ability time and expiration go to 0 and the owner is
        // kept.
        base.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA,
                new CrazySlotsComponents.CrazySlotsData(1, System.currentTimeMillis() - 3000L, 0L, 0L, data.owner()));
        base.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
        player.method_31548().method_5447(slotIndex, base);
        class_3218 world = player.method_51469();
        // small particle burst for feedback
        try {
            world.method_65096(class_2398.field_11237,
                player.method_23317(), player.method_23318(), player.method_23321(), 30, 0.3, 0.3, 0.3, 0.0);
        } catch (Throwable t) {
            // ignore particle errors
        }
        // play expiration sound (fallback to a vanilla sound if not registered)
        if (ModSounds.CRAZY_SLOTS_EXPIRE != null) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.CRAZY_SLOTS_EXPIRE, class_3419.field_15248, 0.7f, 1.0f);
        } else {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15222, class_3419.field_15248, 0.8f, 1.0f);
        }
        // notify player with a Nen-themed message
        player.method_7353(class_2561.method_43470("\u00a75\u00a7l\u26a1 Nen contract expired! Crazy Slots returned."), false);
    }

    /**
     * Same replacement as endContract but silent, with no particles, sound or message, and only
     * for stacks whose expiration is above 0.
     */
    private static void resetAllContracts(class_3222 player) {
        int size = player.method_31548().method_5439();
        for (int i = 0; i < size; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!(stack.method_7909() instanceof BaseFormItem) || !stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) continue;
            var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
            if (data.expirationTime() > 0) {
                class_1799 base = new class_1799(CrazySlots.CrazySlots_ITEM);
                base.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA,
                        new CrazySlotsComponents.CrazySlotsData(1, System.currentTimeMillis() - 3000L, 0L, 0L, data.owner()));
                base.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
                player.method_31548().method_5447(i, base);
            }
        }
    }

    /**
     * For each player, picks the BaseFormItem contract with the most ticks left; its time drives
     * the bar's progress and color and its form sets the title.
     */
    private static void updateNenBars(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            long nowTicks = player.method_51469().method_8510();
            // find the contract with largest remaining time
            long remaining = 0L;
            int formForTitle = -1;
            int size = player.method_31548().method_5439();
            for (int i = 0; i < size; i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!(stack.method_7909() instanceof BaseFormItem) || !stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) continue;
                var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                // expirationTime is stored as an absolute tick in this mod
                if (data.expirationTime() > nowTicks) {
                    long left = data.expirationTime() - nowTicks;
                    if (left > remaining) {
                        remaining = left;
                        formForTitle = data.activeForm();
                    }
                }
            }

            UUID id = player.method_5667();
            class_3213 bar = NEN_BARS.get(id);
            if (remaining > 0) {
                if (bar == null) {
                    // Starts with an empty title; progress, color and title are set below in the
                    // same pass.
                    bar = new class_3213(class_2561.method_43473(), class_1259.class_1260.field_5785, class_1259.class_1261.field_5795);
                    bar.method_14091(true);
                    NEN_BARS.put(id, bar);
                }
                // Called on every refresh, not only when the bar is created.
                bar.method_14088(player);
                // operate in ticks (1200 ticks = 1 minute)
                float pct = Math.max(0f, Math.min(1f, remaining / 6000f)); // up to 5 minutes (6000 ticks)
                try {
                    bar.method_5408(pct);
                } catch (Throwable t) {
                    // ignore
                }
                // map percentage to a boss bar color
                class_1259.class_1260 color = pct > 0.5f ? class_1259.class_1260.field_5785 : (pct > 0.25f ? class_1259.class_1260.field_5782 : class_1259.class_1260.field_5784);
                // With these thresholds 0.75 keeps field_5785, 0.4 selects field_5782 and 0.2
                // selects field_5784; exactly 0.5 falls to the middle color and exactly 0.25 to
                // the last.
                try {
                    bar.method_5416(color);
                } catch (Throwable t) {
                    // ignore
                }
                // update title to reflect current active form with colored formatting
                try {
                    class_2561 titleText = class_2561.method_43473();
                    // An activeForm of 0 or below leaves the title empty; a positive form outside
                    // 1 to 9 gets an empty name with field_1068 formatting.
                    if (formForTitle > 0) {
                        String name = switch (formForTitle) {
                            case 1 -> "Reaper's Scythe";
                            case 2 -> "Scythe";
                            case 3 -> "Clover Hand";
                            case 4 -> "Carbine Rifle";
                            case 5 -> "Titan Hammer";
                            case 6 -> "Frost Bow";
                            case 7 -> "Katana";
                            case 8 -> "Arcane Staff";
                            case 9 -> "Holy Scepter";
                            default -> "";
                        };
                        class_124 fmt = switch (formForTitle) {
                            case 1 -> class_124.field_1061;
                            case 2 -> class_124.field_1061;
                            case 3 -> class_124.field_1060;
                            case 4 -> class_124.field_1065;
                            case 5 -> class_124.field_1080;
                            case 6 -> class_124.field_1075;
                            case 7 -> class_124.field_1076;
                            case 8 -> class_124.field_1064;
                            case 9 -> class_124.field_1054;
                            default -> class_124.field_1068;
                        };
                        titleText = class_2561.method_43470(name).method_27692(fmt);
                    }
                    bar.method_5413(titleText);
                } catch (Throwable t) {
                    // ignore
                }
            } else {
                // No running contract: the bar is cleared through method_14094 and dropped from
                // the map, so a later contract creates a fresh one.
                if (bar != null) {
                    try {
                        bar.method_14094();
                    } catch (Throwable t) {
                        // ignore
                    }
                    NEN_BARS.remove(id);
                }
            }
        }
    }
}
