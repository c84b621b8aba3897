/*
 * Implements one item class whose every behaviour is picked by the integer formId and handed to
 * the matching Form1Scythe through Form9Scepter helper. Stacks get their components either up
 * front in method_7854 or lazily on first use in method_7836. Ability cooldowns are kept per stack
 * as abilityLastUsedTime inside CRAZY_SLOTS_DATA, in wall-clock milliseconds. method_7836 writes
 * that value and method_7888 reads it back each second for status messages. The rifle instead
 * keeps its special cooldown in tick-based per-player tags. Forms 4, 6 and 8 run as held, charged
 * uses: method_7836 starts them with method_6019, method_7881 returns a nonzero length,
 * method_7852 runs each use tick and method_7840 handles release.
 */
package teltenex.item;

import teltenex.LoreBuilder;
import teltenex.component.CrazySlotsComponents;
import teltenex.form.Form1Scythe;
import teltenex.form.Form2Scythe;
import teltenex.form.Form3CloverHand;
import teltenex.form.Form4Rifle;
import teltenex.form.Form5Hammer;
import teltenex.form.Form6Bow;
import teltenex.form.Form7Katana;
import teltenex.form.Form8Staff;
import teltenex.form.Form9Scepter;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Base item that handles special abilities, passives, and custom lore rendering
 * for each form in the Crazy Slots forms system.
 */
public class BaseFormItem extends class_1792 {
    /**
     * Fixed at construction and never reassigned; forms 1 to 9 get their own branches, while any
     * other value falls through to superclass or default results everywhere.
     */
    protected final int formId;

    public BaseFormItem(int formId, class_1792.class_1793 settings) {
        // The settings object is passed on only after method_7889(1) has been applied to it, so
        // every instance is built with that setting.
        super(settings.method_7889(1));
        this.formId = formId;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // Only form 6 gets a fixed literal name with § formatting codes; every other form keeps
        // the name from the superclass, whatever the stack holds.
        if (this.formId == 6) {
            // Frost Bow naming
            return class_2561.method_43470("§b§lFROST BOW");
        }
        return super.method_7864(stack);
    }

    /**
     * Returns true for every stack and every form, without looking at the stack.
     */
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    /**
     * Returns a new ItemStack of this form with base components.
     */
    public class_1799 method_7854() {
        // Three components are written here so the other methods find them without the lazy setup.
        // The rifle also gets RIFLE_DATA.
        class_1799 stack = new class_1799(this);

        // 1. Таймер использования способности (Время получения и экспирации)
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, 
            new CrazySlotsComponents.CrazySlotsData(
                formId, 0L, 0L, 0L, UUID.fromString("00000000-0000-0000-0000-000000000000")));

        // 2. Таймер удержания предмета в руке игроком
        stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);

        // 3. Form id stored as custom model data
        stack.method_57379(class_9334.field_49637, new class_9280(
            List.of(), List.of(), List.of(), List.of(formId)));

        if (formId == 4) { // Rifle
            stack.method_57379(CrazySlotsComponents.RIFLE_DATA, 
                CrazySlotsComponents.RifleData.DEFAULT);
        }
        return stack;
    }

    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        // The two ifs below run before any branch, so the method_58694 read at the next step finds
        // CRAZY_SLOTS_DATA present even on stacks that never passed through method_7854.
        class_1799 stack = player.method_5998(hand);

        // Проверка и автоматическая инициализация CRAZY_SLOTS_DATA, если ее нет (например, при выдаче через /give)
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, 
                new CrazySlotsComponents.CrazySlotsData(
                    formId, 0L, 0L, 0L, player.method_5667()));
        }

        // Проверка и автоматическая инициализация TIMER_DATA
        if (!stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
            stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
        }

        CrazySlotsComponents.CrazySlotsData data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
        // Cooldowns are compared in wall-clock milliseconds, so they keep running while the world
        // is not ticking; only the rifle uses world ticks.
        long now = System.currentTimeMillis();

        // The branch the code labels SHIFT usage. Forms 1 to 3, 5, 6, 7 and 9 share one pattern.
        // The cooldown check runs on both sides, but the ability runs only when world.field_9236
        // is false. The stamp is written only when the ability reports success, so a failed try
        // does not start the cooldown.
        if (player.method_5715()) {
            switch (formId) {
                case 1: // Scythe
                    if (!data.canUseAbility(now, Form1Scythe.ABILITY_COOLDOWN_MS)) {
                        // Example: with a 15000 ms cooldown last used 11200 ms ago, remainingMs is
                        // 3800 and Math.ceil(3.8) gives 4, so the message reads "CD: 4s". The
                        // max(0, …) guards against a negative value if the clock moves backwards.
                        long remainingMs = Math.max(0, Form1Scythe.ABILITY_COOLDOWN_MS - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Soul Harvest] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form1Scythe.trySoulHarvest(player);
                        if (used) {
                            // withAbilityUsed returns new data that is written back onto the
                            // stack; the data read above is not changed in place.
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                case 2: // Moon Scythe
                    if (!data.canUseAbility(now, Form2Scythe.ABILITY_COOLDOWN_MS)) {
                        long remainingMs = Math.max(0, Form2Scythe.ABILITY_COOLDOWN_MS - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Phantom Scythe] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form2Scythe.trySoulHarvest(player);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                case 3: // Clover
                    // Clover and the three forms after it use literal cooldowns (15000, 8000 and
                    // 6000 ms) instead of a constant from their form class.
                    if (!data.canUseAbility(now, 15000L)) {
                        long remainingMs = Math.max(0, 15000L - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Fortune’s Domain] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form3CloverHand.activateFortuneFavor(player, stack);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                case 4: // Rifle
                    if (!world.field_9236) {
                        // The rifle's special cooldown lives in a per-player tag measured in world
                        // ticks, not in the stack data, and is checked only when world.field_9236
                        // is false.
                        long readyTick = Form4Rifle.getLongTag(player, "SpecialCooldownEnd", 0L);
                        long nowTick = world.method_8510();
                        if (nowTick < readyTick) {
                            // Integer division rounds down, unlike the Math.ceil used elsewhere:
                            // 39 ticks left shows 1s, and 19 ticks left shows 0s.
                            long secs = Math.max(0, (readyTick - nowTick) / 20L);
                            player.method_7353(class_2561.method_43470("§cNot ready (" + secs + "s)"), true);
                            return class_1269.field_5814;
                        }
                        // mark charging and apply a short slowness while charging
                        Form4Rifle.setBoolTag(player, "RifleCharging", true);
                        // ChargeStartTime records the tick the charge began, alongside the
                        // RifleCharging flag.
                        Form4Rifle.setLongTag(player, "ChargeStartTime", nowTick);
                        // Applies a 60-tick effect at amplifier 1. This branch returns without
                        // calling method_6019, so no held use starts while sneaking.
                        player.method_6092(new class_1293(class_1294.field_5909, 60, 1, true, false));
                    }
                    return class_1269.field_5812;

                case 5: // Hammer
                    if (!data.canUseAbility(now, Form5Hammer.ABILITY_COOLDOWN_MS)) {
                        long remainingMs = Math.max(0, Form5Hammer.ABILITY_COOLDOWN_MS - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Titan’s Wrath] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form5Hammer.tryTitansWrath(player);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                case 6: // Frost Bow usage
                    if (!data.canUseAbility(now, 8000L)) {
                        long remainingMs = Math.max(0, 8000L - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Ice Storm] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form6Bow.activateIceStorm(player, stack);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                case 7: // Katana
                    if (!data.canUseAbility(now, 6000L)) {
                        long remainingMs = Math.max(0, 6000L - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Tenshin Kassatsu] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form7Katana.tryTenshinKassatsu(player);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    } else {
                        // On the side where world.field_9236 is true the katana only plays a
                        // preview; cooldown stamping happens only on the other side.
                        Form7Katana.playTenshinPreview(player);
                    }
                    return class_1269.field_5812;

                case 8: // Staff usages: support charging via SHIFT+RMB
                    // Allow charging with SHIFT (crouch)
                    player.method_6019(hand);
                    return class_1269.field_21466;

                case 9: // Scepter
                    if (!data.canUseAbility(now, Form9Scepter.RESURRECTION_COOLDOWN_MS)) {
                        long remainingMs = Math.max(0, Form9Scepter.RESURRECTION_COOLDOWN_MS - (now - data.abilityLastUsedTime()));
                        int sec = (int) Math.ceil(remainingMs / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [Divine Resurrection] CD: " + sec + "s"), true);
                        return class_1269.field_5814;
                    }
                    if (!world.field_9236) {
                        boolean used = Form9Scepter.tryDivineResurrection(player);
                        if (used) {
                            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                        }
                    }
                    return class_1269.field_5812;

                // Form ids outside 1 to 9 skip the switch and go on to the checks below.
                default:
                    break;
            }
        }

        // Non-SHIFT usages
        if (formId == 4) {
            if (!player.method_5715()) {
                // Start using rifle as a bow-like hold + charge
                player.method_6019(hand);
                return class_1269.field_21466;
            }
            return class_1269.field_5812;
        }

        if (formId == 6) { // Frost Bow charging
            // Frost Bow charging starts here for a non-sneaking player; a sneaking player never
            // gets here because case 6 returns.
            player.method_6019(hand);
            return class_1269.field_21466;
        }

        if (formId == 8) { // Staff charging without sneak
            player.method_6019(hand);
            return class_1269.field_21466;
        }

        if (formId == 9) {
            if (!player.method_5715()) {
                // no-op here
                return class_1269.field_5812;
            }
        }

        return class_1269.field_5812;
    }

    @Override
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Each form's on-hit effect gets the target's own world from target.method_37908(). Only
        // Clover also receives the stack.
        if (formId == 1) { // Scythe
            Form1Scythe.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 2) { // Moon Scythe
            Form2Scythe.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 3) { // Clover
            Form3CloverHand.onPostHit(target.method_37908(), target, attacker, stack);
        } else if (formId == 4) { // Rifle
            // no-op
        } else if (formId == 5) { // Hammer
            Form5Hammer.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 6) { // Frost Bow
            Form6Bow.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 7) { // Katana
            Form7Katana.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 8) { // Staff
            Form8Staff.onPostHit(target.method_37908(), target, attacker);
        } else if (formId == 9) { // Scepter passive Divine Wrath
            Form9Scepter.onPostHitDivineWrath(target.method_37908(), target, attacker);
        }
        // Runs for every form, rifle included, after the form-specific effect.
        super.method_7873(stack, target, attacker);
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {
        // expirationTime is used here only as a gate; when it is zero or negative, 0 is passed on.
        long remainingMs = 0;
        if (stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
            remainingMs = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA).expirationTime();
        }
        if (remainingMs > 0) {
            // Use timer data if available
            if (stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
                // Example: startTime 120000 ms in the past gives 300000 − 120000 = 180000 ms left;
                // past 300000 ms elapsed it clamps to 0. Without TIMER_DATA the raw expirationTime
                // is passed on as-is.
                long elapsed = System.currentTimeMillis() - stack.method_58694(CrazySlotsComponents.TIMER_DATA).startTime();
                remainingMs = Math.max(0, 300_000L - elapsed);
            }
        }
        // The remaining time reaches the lore only through LoreBuilder.applyFixedLore, which gets
        // the stack and the form id with it.
        LoreBuilder.applyFixedLore(stack, formId, remainingMs);
    }

    @Override
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
        // Only player holders count, and only for the slot field_6173; every other case returns
        // before any passive ticks.
        if (!(entity instanceof class_1657 player)) return;
        if (slot != class_1304.field_6173) return;

        // Ability cooldown notifications for main hand if data is initialized
        if (stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
            // Notify cooldown progress every second
            if (player.field_6012 % 20 == 0) {
                CrazySlotsComponents.CrazySlotsData data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
                // The cooldown length comes from LoreBuilder.cooldownSeconds, not from the
                // constants method_7836 checks, so the two can disagree for a form.
                long cooldownMs = LoreBuilder.cooldownSeconds(this.formId) * 1000L;
                // Forms 2, 3, 5 and 7 keep the generic "Special" label.
                String ability = "Special";
                switch (this.formId) {
                    case 1:
                        ability = "Soul Harvest";
                        break;
                    case 4:
                        ability = "Precision Shot";
                        break;
                    case 6:
                        ability = "Ice Storm";
                        break;
                    case 8:
                        ability = "Arcane Burst";
                        break;
                    case 9:
                        ability = "Divine Resurrection";
                        break;
                    default:
                        break;
                }
                // A zero or negative cooldown from cooldownSeconds turns off both messages for
                // that form.
                if (cooldownMs > 0) {
                    long timeSince = System.currentTimeMillis() - data.abilityLastUsedTime();
                    if (timeSince < cooldownMs) {
                        // Example: a 10 s cooldown with 4500 ms elapsed leaves 5500 ms, and
                        // Math.ceil(5.5) shows 6s.
                        int remainingSec = (int) Math.ceil((cooldownMs - timeSince) / 1000.0);
                        player.method_7353(class_2561.method_43470("§c⏱ [" + ability + "] CD: " + remainingSec + "s"), true);
                    } else if (player.field_6012 % 40 == 0) { // Notify when ready every two seconds
                        player.method_7353(class_2561.method_43470("§a✓ [" + ability + "] Ready!"), true);
                    }
                }
            }
        }

        // Passive ticks run on every call, whether or not CRAZY_SLOTS_DATA exists, unlike the
        // messages above.
        if (formId == 1) {
            Form1Scythe.tickPassive(world, player);
        } else if (formId == 2) {
            Form2Scythe.tickHold(player);
        } else if (formId == 3) {
            Form3CloverHand.tickPassive(world, player, stack);
        } else if (formId == 4) {
            Form4Rifle.tickHeldV2(world, player, stack);
            // Falls back to RifleData.DEFAULT when the stack has no RIFLE_DATA, so the read below
            // never needs a null check.
            CrazySlotsComponents.RifleData rifle = stack.method_57826(CrazySlotsComponents.RIFLE_DATA)
                    ? stack.method_58694(CrazySlotsComponents.RIFLE_DATA)
                    : CrazySlotsComponents.RifleData.DEFAULT;
            if (rifle.lastShotTick() > 0 && world.method_8510() >= rifle.lastShotTick() + 60 && rifle.ammo() < 30) {
                // idle reload check; no action taken here
            }
        } else if (formId == 5) {
            Form5Hammer.tickPassives(player);
            Form5Hammer.tickWrath(player);
        } else if (formId == 6) {
            Form6Bow.tickIdle(player);
        } else if (formId == 7) {
            Form7Katana.tickPassives(player);
            Form7Katana.tickCharge(player);
            // Runs each tick after the passive and charge ticks, and is given the stack as well as
            // the player.
            Form7Katana.ensureDrawWindowOnEquip(player, stack);
            // detect a swing with the attack cooldown more than half recharged
            if (player.field_6252 && player.method_7261(0f) > 0.5f) {
                Form7Katana.onSwingServer(player);
            }
        } else if (formId == 8) {
            Form8Staff.tickIdle(player, stack);
            Form8Staff.tickPassives(player, stack);
            // The staff regenerates with the result of player.method_6115() passed in.
            Form8Staff.regenHeld(stack, player.method_6115());
            // tickBolts takes the world rather than the player.
            Form8Staff.tickBolts(world);
            if (player.field_6252 && player.method_7261(0f) > 0.5f) {
                Form8Staff.onSwingServer(player, stack);
            }
        } else if (formId == 9) {
            Form9Scepter.tickIdle(player);
        }
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        // Called for each tick of a held use; non-player users and forms other than 4, 6 and 8 do
        // nothing.
        if (!(user instanceof class_1657 player)) return;
        if (this.formId == 6) {
            Form6Bow.usageTick(player, stack, remainingUseTicks);
        } else if (this.formId == 8) {
            Form8Staff.usageTick(player, stack, remainingUseTicks);
        } else if (this.formId == 4) {
            Form4Rifle.usageTick(world, player, stack, remainingUseTicks);
        }
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        // Exactly the forms that call method_6019 in method_7836 return 72000; every other form
        // returns 0.
        return (this.formId == 6 || this.formId == 8 || this.formId == 4) ? 72000 : 0; // bow/staff/rifle are charged
    }

    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // Returns true only when a form handled the release. Non-player users get false.
        if (!(user instanceof class_1657 player)) return false;
        if (this.formId == 6) {
            Form6Bow.onStoppedUsing(player, stack, remainingUseTicks);
            // resetModel runs after onStoppedUsing, so the bow's stack model is reset only once
            // the release has been handled.
            Form6Bow.resetModel(stack);
            return true;
        } else if (this.formId == 8) {
            Form8Staff.onStoppedUsing(player, stack, remainingUseTicks);
            return true;
        } else if (this.formId == 4 && world instanceof class_3218 serverWorld) {
            Form4Rifle.onStoppedUsing(serverWorld, player, stack, remainingUseTicks);
            return true;
        }
        return false;
    }
}
