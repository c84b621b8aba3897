// Stand-in for Minecraft's ItemGroups (class_7706): keys of the creative tabs.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    // COMBAT
    public static final class_5321<class_1761> field_40202 = class_5321.method_29179(class_7924.hostITEM_GROUP, class_2960.method_60655("minecraft", "combat"));
}
