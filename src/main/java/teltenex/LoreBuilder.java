/*
 * Assembles a list of formatted text lines and stores it on the stack in a single component write.
 * The stack's item type picks the layout: a CrazySlotsItem gets a fixed preview naming all nine
 * forms, and any other stack gets a stat card for formID built from FormRegistry data plus the
 * reach, colour, cooldown and ability-name tables kept here. formatTime turns a millisecond count
 * into mm:ss.
 */
package teltenex;

import teltenex.item.CrazySlotsItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Builds the lore lines shown on the slot item and on the revealed form weapons.
 */
public final class LoreBuilder {
    private LoreBuilder() {}

    /**
     * formID is read only in the second branch; the item type, not the id, decides which layout is
     * written.
     */
    public static void applyFixedLore(class_1799 stack, int formID, long remainingMs) {
        List<class_2561> lore = new ArrayList<>();

        // Spinning/rolling slot view
        if (stack.method_7909() instanceof CrazySlotsItem) {
            lore.add(class_2561.method_43470("\u00a75\u00a7lForm: Original"));
            lore.add(class_2561.method_43473());

            // show all forms in a neat list (spinning preview)
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7c\u00a7lReaper's Scythe"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7c\u00a7lScythe"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7a\u00a7lClover Hand"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a76\u00a7lCarbine Rifle"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a77\u00a7lTitan Hammer"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7b\u00a7lFrost Bow"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7d\u00a7lKatana"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a75\u00a7lArcane Staff"));
            lore.add(class_2561.method_43470("\u00a7l\u2694 \u00a7e\u00a7lHoly Scepter"));

            stack.method_57379(class_9334.field_49632, new class_9290(lore));
            // Returning here keeps the stat card off the slot item.
            return;
        }

        // Revealed weapon view
        FormRegistry.FormData cfg = FormRegistry.getForm(formID);
        float damage = cfg.attackDamage();
        float speed = cfg.attackSpeed();

        // Reach exists only in this lore text; forms 8 and 9 share the 3.5 default with invalid
        // ids.
        float reach = switch (formID) {
            case 1 -> 8.0f;
            case 2 -> 7.0f;
            case 3 -> 4.0f;
            case 4 -> 60.0f;
            case 5 -> 5.0f;
            case 6 -> 60.0f;
            case 7 -> 5.0f;
            default -> 3.5f;
        };

        String weaponName = cfg.name();
        // getString flattens the component to plain text so it can be concatenated into the
        // heading line.
        String abilityName = abilityName(formID).getString();
        String colorCode = colorCodeFor(formID);
        String abilityDesc = cfg.description();
        int cdSeconds = cooldownSeconds(formID);

        // Cosmetic elements
        lore.add(class_2561.method_43470("\u00a78\u00a7m                    "));
        lore.add(class_2561.method_43470("\u00a76\u00a7lCRAZY SLOTS \u00a78#" + formID));
        lore.add(class_2561.method_43470("\u00a7f" + weaponName));
        lore.add(class_2561.method_43473());

        // Stats
        lore.add(class_2561.method_43470("\u00a7c\u2694 \u00a77Damage: \u00a7f" + String.format("%.1f", damage)));
        lore.add(class_2561.method_43470("\u00a7a\u26a1 \u00a77Speed: \u00a7f" + String.format("%.1f", speed)));
        lore.add(class_2561.method_43470("\u00a7b\u279f \u00a77Reach: \u00a7f" + String.format("%.1f", reach) + "m"));
        lore.add(class_2561.method_43473());

        // Ability Preview
        lore.add(class_2561.method_43470("\u00a7d\u00a7l\u00bb \u00a7r" + colorCode + "\u00a7l" + abilityName));
        lore.add(class_2561.method_43470("  \u00a77" + abilityDesc));
        lore.add(class_2561.method_43470("  \u00a78Cooldown: \u00a7e" + cdSeconds + "s"));
        lore.add(class_2561.method_43473());

        // Controls / Hint
        lore.add(class_2561.method_43470("\u00a77\u00a7o\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        lore.add(class_2561.method_43470("\u00a76\u00a7lCONTROLS:"));
        lore.add(class_2561.method_43470("\u00a7e\u25b8 \u00a7fLeft: \u00a77Basic Attack"));
        lore.add(class_2561.method_43470("\u00a7e\u25b8 \u00a7fShift+Right: \u00a77Special"));
        lore.add(class_2561.method_43470("\u00a77\u00a7o\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
        lore.add(class_2561.method_43470("\u00a78\u00a7m                    "));

        stack.method_57379(class_9334.field_49632, new class_9290(lore));
    }

    /**
     * Integer division drops leftover milliseconds and negatives clamp to zero, e.g. 125999 gives
     * 125 s, so 02:05; minutes are not capped, so 6000 s prints 100:00.
     */
    public static String formatTime(long remainingMs) {
        long s = Math.max(0, remainingMs / 1000);
        long mm = s / 60;
        long ss = s % 60;
        return String.format("%02d:%02d", mm, ss);
    }

    /**
     * Colour prefix placed before the ability heading; ids outside 1..9 get the default code.
     */
    public static String colorCodeFor(int id) {
        return switch (id) {
            case 1 -> "\u00a7c"; // Reaper
            case 2 -> "\u00a7c"; // Scythe
            case 3 -> "\u00a7a"; // Clover Hand
            case 4 -> "\u00a7b"; // Carbine Rifle
            case 5 -> "\u00a77"; // Titan Hammer
            case 6 -> "\u00a7f"; // Frost Bow
            case 7 -> "\u00a7d"; // Katana
            case 8 -> "\u00a75"; // Arcane Staff
            case 9 -> "\u00a7e"; // Holy Scepter
            default -> "\u00a77";
        };
    }

    /**
     * Whole seconds for the lore's Cooldown line; unknown ids give 0.
     */
    public static int cooldownSeconds(int id) {
        return switch (id) {
            case 1 -> 10;
            case 2 -> 8;
            case 3 -> 15;
            case 4 -> 3;
            case 5 -> 12;
            case 6 -> 8;
            case 7 -> 6;
            case 8 -> 12;
            case 9 -> 60;
            default -> 0;
        };
    }

    /**
     * Returns a text component that applyFixedLore turns back into a string with getString;
     * unknown ids give Unknown.
     */
    public static class_2561 abilityName(int formId) {
        return switch (formId) {
            case 1 -> class_2561.method_43470("SOUL REAPER DASH");
            case 2 -> class_2561.method_43470("PHANTOM SCYTHE");
            case 3 -> class_2561.method_43470("FORTUNE\u2019S DOMAIN");
            case 4 -> class_2561.method_43470("PRECISION SHOT");
            case 5 -> class_2561.method_43470("TITAN'S WRATH");
            case 6 -> class_2561.method_43470("ICE STORM");
            case 7 -> class_2561.method_43470("LIGHTNING STEP");
            case 8 -> class_2561.method_43470("MANA APOCALYPSE");
            case 9 -> class_2561.method_43470("DIVINE RESURRECTION");
            default -> class_2561.method_43470("Unknown");
        };
    }
}
