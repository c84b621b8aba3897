/*
 * Registers nine form items in the crazy-slots-zzprrpyz namespace, each a BaseFormItem with stack
 * size 1 holding its form number. Every form except 4 gets tool attributes built from the damage
 * and speed that FormRegistry gives for that form. The static fields stay null until register()
 * runs, so isAnyFormItem, which compares identity against them, only gives useful answers after
 * registration.
 */
package teltenex.item;

import teltenex.FormRegistry;

import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9886;

/**
 * Items for each slot form. All forms except form 4 get attack damage and speed
 * taken from FormRegistry.
 */
public final class FormItems {
    public static class_1792 FORM1_SCYTHE;
    public static class_1792 FORM2_SCYTHE;
    public static class_1792 FORM3_CLOVER_HAND;
    public static class_1792 FORM4_RIFLE;
    public static class_1792 FORM5_HAMMER;
    public static class_1792 FORM6_BOW;
    public static class_1792 FORM7_KATANA;
    public static class_1792 FORM8_STAFF;
    public static class_1792 FORM9_SCEPTER;

    private FormItems() {}

    public static void register() {
        FORM1_SCYTHE = register("form1", 1);
        FORM2_SCYTHE = register("form2", 2);
        FORM3_CLOVER_HAND = register("form3", 3);
        FORM4_RIFLE = register("form4", 4);
        FORM5_HAMMER = register("form5", 5);
        FORM6_BOW = register("form6", 6);
        FORM7_KATANA = register("form7", 7);
        FORM8_STAFF = register("form8", 8);
        FORM9_SCEPTER = register("form9", 9);
    }

    private static class_1792 register(String path, int form) {
        class_2960 id = class_2960.method_60655("crazy-slots-zzprrpyz", path);
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, id);

        // Damage beyond the player's base 1 and the netherite tool material's bonus 4 is added on top of them
        float desired = FormRegistry.getAttackDamage(form);
        float netheriteBase = 5.0f;
        // Clamped so a form weaker than the base never gets a negative bonus: a desired 9 gives 4
        // extra, while a desired 3 gives 0 instead of -2.
        float extra = Math.max(0.0f, desired - netheriteBase);
        float spd = FormRegistry.getAttackSpeed(form);

        class_1792.class_1793 settings = new class_1792.class_1793()
                .method_63686(key)
                .method_7889(1);

        // Form 4 skips the attribute call, so its FormRegistry damage and speed are read but never
        // applied; forms 4 and 1 each get method_24359 and their own class_1814 value.
        if (form == 4) {
            settings = settings.method_24359()
                    .method_7894(class_1814.field_8903);
        } else {
            settings = settings.method_66333(class_9886.field_52590, extra, speedFor(spd));
            if (form == 1) {
                settings = settings.method_24359()
                        .method_7894(class_1814.field_8904);
            }
        }

        // The same key is passed here and to method_63686 above, so the item's settings and its
        // registry entry share one id.
        class_1792 item = new BaseFormItem(form, settings);

        return class_2378.method_39197(class_7923.field_41178, key, item);
    }

    public static boolean isAnyFormItem(class_1792 item) {
        return item == FORM1_SCYTHE
                || item == FORM2_SCYTHE
                || item == FORM3_CLOVER_HAND
                || item == FORM4_RIFLE
                || item == FORM5_HAMMER
                || item == FORM6_BOW
                || item == FORM7_KATANA
                || item == FORM8_STAFF
                || item == FORM9_SCEPTER;
    }

    // Converts attacks per second into the attack speed modifier
    private static float speedFor(float attacksPerSecond) {
        // The result is the offset from 4 to the requested rate: 1.6 attacks per second gives
        // -2.4, and 4 plus -2.4 is back to 1.6.
        return -(4.0f - attacksPerSecond);
    }
}
