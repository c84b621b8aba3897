/*
 * Implements one weapon whose behaviour switches among nine forms according to the activeForm
 * value stored in its CrazySlotsData component. Each entry point first makes sure the data
 * component exists, reads activeForm, and hands the call to the matching static helper from
 * Form1Scythe to Form9Scepter, so this class mostly routes calls. The use handler splits three
 * ways. Sneaking fires a form ability behind a per-form cooldown. Forms 4, 6 and 8 start a held
 * use that the usage-tick and stopped-using handlers then drive. The rest ask RollAnimationManager
 * for a re-roll of the form. Ability timestamps live in the data component and are written back
 * only after an ability reports that it started.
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
import teltenex.sound.ModSounds;
import teltenex.util.RollAnimationManager;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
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
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public class CrazySlotsItem extends class_1792 {

    private static final long COOLDOWN_MS = 3000; // 3 seconds
    private static final Random RANDOM = new Random();

/**
 * Remaining time is the total cooldown minus the time since abilityLastUsedTime, floored at zero
 * and rounded up to whole seconds. Example: total 12000 ms, last use 4500 ms ago, gives 7500 ms,
 * 7.5 rounds up to 8, and the text reads 8s. Once the full cooldown has passed it reads 0s.
 */
private class_2561 buildCooldownText(String label, long totalCooldownMs, long nowMs, CrazySlotsComponents.CrazySlotsData data) {
    long remainingMs = Math.max(0L, totalCooldownMs - (nowMs - data.abilityLastUsedTime()));
    int seconds = (int) Math.ceil(remainingMs / 1000.0);
    return class_2561.method_43470("§c⏱ " + label + " §7CD: §e" + seconds + "s");
}

    /**
     * Passes 1 to method_7889 on the settings, overriding whatever the caller set, before handing
     * them to the superclass.
     */
    public CrazySlotsItem(class_1792.class_1793 settings) {
        super(settings.method_7889(1));
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    @Override
    public class_1799 method_7854() {
        // Stacks built here carry both data components from the start, so the has-checks in the
        // other handlers find them present. Those checks only add defaults for stacks that arrive
        // without them.
        class_1799 stack = new class_1799(this);
        
        // Initialize all components
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
        stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);

        // Custom model data with a single value of 1
        stack.method_57379(class_9334.field_49637, 
            new class_9280(
                List.of(),
                List.of(),
                List.of(),
                List.of(1)
            )
        );

        return stack;
    }

    /**
     * Returns field_5814 for every refusal, field_21466 when a held use starts, and field_5812
     * otherwise. Which branch runs depends on ownership, sneaking, activeForm, and whether the
     * call is on the client or the server.
     */
    @Override
    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // Ensure components are initialized (safety check for older items)
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
            stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
        }
        if (!stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
            stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
        }

        // now is read once and reused by every cooldown check and by withAbilityUsed, so the
        // stored timestamp is the same instant that was checked.
        long now = System.currentTimeMillis();
        // data is read before anything changes. Updates are stored by setting the component to a
        // value derived from it, so later checks in this call still see the values read here.
        var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);

        // ================= BINDING LOGIC =================
        UUID owner = data.owner();
        // Use is refused only when the stored owner is not null, passes the string check here,
        // differs from this player, and expirationTime is above zero. With a null owner or
        // expirationTime at zero or below, any player gets through.
        if (owner != null && !owner.toString().equals("00000000-0000-0000-0000-000000000000") && !owner.equals(player.method_5667())) {
            // Another player owns the weapon; lock it while their timer is running
            if (data.expirationTime() > 0) {
                 if (world.field_9236) {
                     player.method_7353(class_2561.method_43470("You are not bound to this weapon.").method_27692(class_124.field_1061), true);
                 }
                 // Both sides refuse, but only the client shows the red message.
                 return class_1269.field_5814;
            }
        }

       // Sneaking goes to the active form's ability. Each of forms 1 to 9 returns inside this
       // block, and any other activeForm value falls through to the non-sneak checks and the
       // re-roll.
       if (player.method_5715()) {
    int activeForm = data.activeForm();
    if (activeForm == 1) {
        // cooldown 12s
        if (!data.canUseAbility(now, 12000L)) {
    // On cooldown the text is shown only on the client, while the refusal sound at 0.7 volume and
    // 0.8 pitch is requested on both sides. Forms 2, 3, 5, 6, 7 and 9 repeat this pattern with
    // their own lengths.
    if (world.field_9236) {
        player.method_7353(buildCooldownText("Soul Harvest", 12000L, now, data), true);
    }
    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
    return class_1269.field_5814;
}

        // Only the server runs the ability. The cooldown stamp is written only when trySoulHarvest
        // reports it started, so a failed attempt leaves the cooldown untouched, and the client
        // returns field_5812 without acting.
        if (!world.field_9236) {
            boolean started = Form1Scythe.trySoulHarvest(player);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lSOUL HARVEST §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        }
        return class_1269.field_5812;
    } else if (activeForm == 2) {
        // Form 2 shares form 1's 12-second cooldown and Soul Harvest label but runs the ability
        // through Form2Scythe.
        if (!data.canUseAbility(now, 12000L)) {
    if (world.field_9236) {
        player.method_7353(buildCooldownText("Soul Harvest", 12000L, now, data), true);
    }
    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
    return class_1269.field_5814;
}

        if (!world.field_9236) {
            boolean started = Form2Scythe.trySoulHarvest(player);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lSOUL HARVEST §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        }
        return class_1269.field_5812;
    } else if (activeForm == 3) {
        // Form 3 Shift+RMB = FORTUNE'S DOMAIN (20s cooldown)
        if (!data.canUseAbility(now, 20000L)) {
    if (world.field_9236) {
        player.method_7353(buildCooldownText("Fortune's Domain", 20000L, now, data), true);
    }
    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
    return class_1269.field_5814;
}

        if (!world.field_9236) {
            // Form 3's activation receives the stack as well as the player. Its 20000 ms is the
            // longest of the literal cooldowns in this method.
            boolean activated = Form3CloverHand.activateFortuneFavor(player, stack);
            if (activated) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lFORTUNE’S DOMAIN §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        }
        return class_1269.field_5812;
    } else if (activeForm == 4) {
        // Form 4 Shift+RMB = RAPID FIRE (precision charge)
        if (world.field_9236) {
            // Client: start using the item
            player.method_6019(hand);
            // The client starts the held use at once with no cooldown check. Whether the charge
            // really begins is decided by the server.
            return class_1269.field_21466;
        }

        // Server: start precision charge
        if (world instanceof class_3218 serverWorld) {
            // Form 4 writes no ability timestamp here. The server starts the held use only if
            // startPrecisionCharge accepts, and a rejection or a world that is not a class_3218
            // ends with field_5814.
            boolean started = Form4Rifle.startPrecisionCharge(serverWorld, player, stack);
            if (started) {
                player.method_6019(hand);
                player.method_7353(class_2561.method_43470("§b✦ §lRAPID FIRE §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.6f, 1.1f);
                }
                return class_1269.field_21466;
            }
        }
        return class_1269.field_5814;
    } else if (activeForm == 5) {
        // Form 5 Shift+RMB = TITAN'S WRATH
        // Restart cooldown = 12s (12000ms)
        if (!data.canUseAbility(now, Form5Hammer.ABILITY_COOLDOWN_MS)) {
    // Form 5 takes its length from Form5Hammer.ABILITY_COOLDOWN_MS for both the check and the
    // displayed seconds, so the two stay in step.
    if (world.field_9236) {
        player.method_7353(buildCooldownText("Titan's Wrath", Form5Hammer.ABILITY_COOLDOWN_MS, now, data), true);
    }
    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
    return class_1269.field_5814;
}

        if (!world.field_9236) {
            boolean started = Form5Hammer.tryTitansWrath(player);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lTITAN'S WRATH §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        }
        return class_1269.field_5812;
    } else if (activeForm == 8) {
        // Form 8 (ORB STAFF) Shift+RMB = MANA APOCALYPSE: start charging the orb
        player.method_6019(hand);
        // Form 8 has no cooldown check and no side split. Both sides start the held use, request
        // the charge sound and show the banner, and no timestamp is written; the charge continues
        // in method_7852 and ends in method_7840.
        if (ModSounds.ARCANE_CHARGE != null) {
            world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.ARCANE_CHARGE, class_3419.field_15248, 0.6f, 1.0f);
        }
        player.method_7353(class_2561.method_43470("§b✦ §lMANA APOCALYPSE §b✦"), true);
        return class_1269.field_21466;

    } else if (activeForm == 6) {
        // Form 6 Shift+RMB = ICE STORM
        if (!data.canUseAbility(now, 8000L)) {
    // Form 6's cooldown is 8000 ms, the shortest literal here. Example: used 2100 ms ago, 5900 ms
    // remain, and the text reads 6s.
    if (world.field_9236) {
        player.method_7353(buildCooldownText("Ice Storm", 8000L, now, data), true);
    }
    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14624,
            class_3419.field_15248, 0.7f, 0.8f);
    return class_1269.field_5814;
}

        if (!world.field_9236) {
            boolean started = Form6Bow.activateIceStorm(player, stack);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lICE STORM §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(
                            null, player.method_23317(), player.method_23318(), player.method_23321(),
                            ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
            // Unlike the other forms, the server returns field_5814 when activateIceStorm fails,
            // while the client still returns field_5812.
            return started ? class_1269.field_5812 : class_1269.field_5814;
        }
        return class_1269.field_5812;
    } else if (activeForm == 7) {
        // Form 7 Shift+RMB = TENSHIN KASSATSU
        if (!data.canUseAbility(now, 10000L)) {
            if (world.field_9236) {
                player.method_7353(buildCooldownText("Tenshin Kassatsu", 10000L, now, data), true);
            }
            world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
            return class_1269.field_5814;
        }

        // The client plays the preview whenever its own cooldown check passes, without knowing
        // whether the server's tryTenshinKassatsu will succeed.
        if (!world.field_9236) {
            boolean started = Form7Katana.tryTenshinKassatsu(player);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lTENSHIN KASSATSU §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        } else {
            // Client-only preview
            Form7Katana.playTenshinPreview(player);
        }
        return class_1269.field_5812;
    } else if (activeForm == 9) {
        // Form 9 Shift+RMB = DIVINE RESURRECTION
        if (!data.canUseAbility(now, Form9Scepter.RESURRECTION_COOLDOWN_MS)) {
            // Form 9's length comes from Form9Scepter.RESURRECTION_COOLDOWN_MS for both the check
            // and the shown seconds.
            if (world.field_9236) {
                player.method_7353(buildCooldownText("Divine Resurrection", Form9Scepter.RESURRECTION_COOLDOWN_MS, now, data), true);
            }
            world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
            return class_1269.field_5814;
        }

        if (!world.field_9236) {
            boolean started = Form9Scepter.tryDivineResurrection(player);
            if (started) {
                stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, data.withAbilityUsed(now));
                player.method_7353(class_2561.method_43470("§b✦ §lDIVINE RESURRECTION §b✦"), true);
                if (ModSounds.ABILITY_FEEDBACK != null) {
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            ModSounds.ABILITY_FEEDBACK, class_3419.field_15248, 0.9f, 1.0f);
                }
            }
        }
        return class_1269.field_5812;
    }
    // Other forms = Sneak does nothing
}

        // This point is reached only when not sneaking, or when a sneaking player's activeForm
        // lies outside 1 to 9. Forms 4, 6 and 8 start a held use here, and method_7881 gives
        // exactly those forms a non-zero use time.
        if (data.activeForm() == 4 && !player.method_5715()) {
            // Form 4: start using the rifle
            player.method_6019(hand);
            return class_1269.field_21466;
        }

        // Form 6: draw the bow
        if (data.activeForm() == 6) {
            player.method_6019(hand);

            // When FROST_BOW_EFFECT is null, field_43154 at 0.5 volume and 1.8 pitch is used
            // instead, so drawing always requests a sound.
            if (ModSounds.FROST_BOW_EFFECT != null) {
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.FROST_BOW_EFFECT, class_3419.field_15248, 0.8f, 1.0f);
            } else {
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_43154, class_3419.field_15248, 0.5f, 1.8f);
            }

            return class_1269.field_21466;
        }

        // Form 3 passive = no active use here
        if (data.activeForm() == 3) {
            // Together with the sneak branch, this means form 3 never reaches the re-roll, just as
            // forms 4, 6, 8 and 9 never do.
            return class_1269.field_5812;
        }

        if (data.activeForm() == 8) {
            player.method_6019(hand);

            if (ModSounds.ARCANE_CHARGE != null) {
                world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        ModSounds.ARCANE_CHARGE, class_3419.field_15248, 0.5f, 1.2f);
            }

            return class_1269.field_21466;
        }

       if (data.activeForm() == 9) {
    if (!player.method_5715()) {
        // Scepter requires sneak for its ability.
        // Not sneaking => no casting, no swing.
        return class_1269.field_5812;
    }
}


        // Only non-sneaking forms 1, 2, 5 and 7, or an activeForm outside 1 to 9, get here. A
        // re-roll is refused while expirationTime is above zero.
        if (data.expirationTime() > 0) {
    if (world.field_9236) {
        player.method_7353(class_2561.method_43470("§cCan't re-roll while active!"), true);
    }
    return class_1269.field_5814;
}
        // The spin cooldown is judged by canUseSpin. This method never records a spin time itself,
        // and the message always shows 3s rather than the time left.
        if (!data.canUseSpin(now)) {
            if (world.field_9236) {
                player.method_7353(class_2561.method_43470("§c§l⏱ COOLDOWN: 3s"), true);
            }
            return class_1269.field_5814;
        }

        // The duplicate scan, the draw and the roll run only on the server. The client falls
        // through to field_5812.
        if (!world.field_9236) {

            // ================= STRICT DUPLICATION CHECK =================
            // Scan player inventory for another CrazySlotsItem
            int count = 0;
            // Counts inventory slots, up to method_5439, whose stack is of this class. A count
            // above 1 is refused with a message and the refusal sound, so one copy is allowed.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 s = player.method_31548().method_5438(i);
                if (s.method_7909() instanceof CrazySlotsItem) count++;
            }
            if (count > 1) {
                player.method_7353(class_2561.method_43470("You cannot own multiple Crazy Slots.").method_27695(class_124.field_1061, class_124.field_1067), true);
                world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
                return class_1269.field_5814;
            }

            // Adding one to a draw bounded by 9 from the world's random source gives a formId of 1
            // to 9, the values the form branches handle.
            int formId = world.method_8409().method_43048(9) + 1;

            // Start the roll animation (server-side)
            if (player instanceof class_3222 sp) {
                // A roll already running for this player is refused silently, with no message or
                // sound.
                if (RollAnimationManager.isPlayerRolling(sp)) {
                    return class_1269.field_5814;
                }

                boolean ok = RollAnimationManager.startRoll(sp, hand, stack, formId);
                if (!ok) {
                    player.method_7353(class_2561.method_43470("§cRoll failed."), true);
                    world.method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14624, class_3419.field_15248, 0.7f, 0.8f);
                    return class_1269.field_5814;
                }
            }
        }

        return class_1269.field_5812;
    }

    // ======================
    // HIT DETECTION BRIDGE
    // ======================

   @Override
public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {


    // Safety init
    if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
    }
    if (!stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
        stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
    }

    // Routes a landed hit to the active form's post-hit helper, passing the target's world. Form 3
    // also gets the stack, form 9 uses onPostHitDivineWrath, and form 4 or any value outside 1 to
    // 9 adds nothing. The superclass hit logic runs afterwards in every case.
    var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);
    int formId = data.activeForm();

   if (formId == 1) {
    Form1Scythe.onPostHit(target.method_37908(), target, attacker);

} else if (formId == 2) {
    Form2Scythe.onPostHit(target.method_37908(), target, attacker);

} else if (formId == 3) {
    Form3CloverHand.onPostHit(target.method_37908(), target, attacker, stack);

} else if (formId == 4) {
    // Form 4 does not use melee hits

} else if (formId == 5) {
    Form5Hammer.onPostHit(target.method_37908(), target, attacker);
} else if (formId == 6) {
    Form6Bow.onPostHit(target.method_37908(), target, attacker);
} else if (formId == 7) {
    Form7Katana.onPostHit(target.method_37908(), target, attacker);
} else if (formId == 8) {
    Form8Staff.onPostHit(target.method_37908(), target, attacker);
} else if (formId == 9) {
    Form9Scepter.onPostHitDivineWrath(target.method_37908(), target, attacker);
}

    // ================= ALWAYS apply vanilla hit logic =================
    super.method_7873(stack, target, attacker);
}

 /**
  * Sends nothing to textConsumer. It passes the stack, activeForm and the stored expirationTime,
  * held in remainingMs, to LoreBuilder.applyFixedLore, so building a tooltip also writes lore and
  * any missing components onto the stack.
  */
 @Override
public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {

    // Ensure components exist (safety)
    if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
    }
    if (!stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
        stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
    }

    var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);

    long remainingMs = data.expirationTime();
    int formId = data.activeForm();

    // Rebuild the lore from the current form and remaining time.
    LoreBuilder.applyFixedLore(stack, formId, remainingMs);

}

    /**
     * Calls the superclass first, then acts only for a class_1657 holding the stack in slot
     * field_6173. Forms 2 to 9 each get their per-tick helper with the server world where it is
     * taken; form 1 has no tick here.
     */
    @Override
    public void method_7888(class_1799 stack, class_3218 world, class_1297 entity, class_1304 slot) {
        super.method_7888(stack, world, entity, slot);

        if (!(entity instanceof class_1657 player)) return;
        
        // Only tick passives if the item is in the MAIN HAND.
        if (slot != class_1304.field_6173) return;

        // Defaults are filled in here as well, so a stack held without components gains them on
        // the next tick.
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
        }
if (!stack.method_57826(CrazySlotsComponents.TIMER_DATA)) {
        stack.method_57379(CrazySlotsComponents.TIMER_DATA, CrazySlotsComponents.TimerData.DEFAULT);
        }

        var data = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA);

        int formId = data.activeForm();

       if (formId == 2) {
    Form2Scythe.tickHold(player);
} else if (formId == 3) {
    Form3CloverHand.tickPassive(world, player, stack);
} else if (formId == 4) {
    Form4Rifle.tickHeld(world, player, stack);
} else if (formId == 5) {
    Form5Hammer.tickPassives(player);
} else if (formId == 6) {
    Form6Bow.tickIdle(player);
} else if (formId == 7) {
    Form7Katana.tickPassives(player);

    // Apply the swing effect while the player is swinging with enough attack charge
    if (player.field_6252 && player.method_7261(0.0f) > 0.5f) {
        // The swing hook runs on any tick where field_6252 is set and method_7261(0.0f) exceeds
        // 0.5.
        Form7Katana.onSwingServer(player);
    }
} else if (formId == 8) {
    // Form 8 makes two calls each tick: tickIdle first, then regenHeld with the result of
    // method_6115.
    Form8Staff.tickIdle(player, stack);

    // Regenerate while held, passing whether the item is in use
    Form8Staff.regenHeld(stack, player.method_6115());
} else if (formId == 9) {
    Form9Scepter.tickIdle(player);
}
    }
    /**
     * Only forms 6, 8 and 4 have usage handlers, the same forms method_7881 gives a use time, and
     * each receives remainingUseTicks. Only CRAZY_SLOTS_DATA is filled in here, not TIMER_DATA.
     */
    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) return;
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
        }
int formId = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA).activeForm();
        if (formId == 6) {
            Form6Bow.usageTick(player, stack, remainingUseTicks);
        } else if (formId == 8) {
            Form8Staff.usageTick(player, stack, remainingUseTicks);
        } else if (formId == 4) {
            Form4Rifle.usageTick(world, player, stack, remainingUseTicks);
        }
    }

    /**
     * A stack without the data component gets 0 and is not given one, unlike the other handlers.
     * Forms 4, 6 and 8 get 72000 ticks, an hour at 20 ticks per second; every other form gets 0.
     */
    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) return 0;
        int f = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA).activeForm();
        return (f == 6 || f == 8 || f == 4) ? 72000 : 0;
    }

    /**
     * Returns true only when a form handler ran. Form 6 also resets its model after release, form
     * 8 just hands over, and form 4 is handled only in a class_3218 world, so on the client form 4
     * returns false.
     */
    @Override
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 player)) return false;
        if (!stack.method_57826(CrazySlotsComponents.CRAZY_SLOTS_DATA)) {
        stack.method_57379(CrazySlotsComponents.CRAZY_SLOTS_DATA, CrazySlotsComponents.CrazySlotsData.DEFAULT);
        }        
        int formId = stack.method_58694(CrazySlotsComponents.CRAZY_SLOTS_DATA).activeForm();
        if (formId == 6) {
            Form6Bow.onStoppedUsing(player, stack, remainingUseTicks);
            Form6Bow.resetModel(stack);
            return true;
        } else if (formId == 8) {
            Form8Staff.onStoppedUsing(player, stack, remainingUseTicks);
            return true;
        } else if (formId == 4 && world instanceof class_3218 sw) {
            Form4Rifle.onStoppedUsing(sw, player, stack, remainingUseTicks);
            return true;
        }
        return false;
    }
}
