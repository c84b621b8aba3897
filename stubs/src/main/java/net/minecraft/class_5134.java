// Stand-in for Minecraft's EntityAttributes (class_5134): the attributes the mod changes, as registry entries.
package net.minecraft;

public final class class_5134 {
    private class_5134() {
    }

    // KNOCKBACK_RESISTANCE: 0..1, scales down knockback taken
    public static final class_6880<class_1320> field_23718 =
            class_6880.hostOf(new class_1320("minecraft:knockback_resistance", 0.0, 0.0, 1.0));
    // STEP_HEIGHT: 0..10, 0.6 by default
    public static final class_6880<class_1320> field_47759 =
            class_6880.hostOf(new class_1320("minecraft:step_height", 0.6, 0.0, 10.0));
}
