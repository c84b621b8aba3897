// Stand-in for Minecraft's FluidTags (class_3486): the water and lava fluid tags.
package net.minecraft;

public final class class_3486 {
    private class_3486() {
    }

    // WATER
    public static final class_6862<class_3610> field_15517 = new class_6862<>(class_2960.method_60655("minecraft", "water"));
    // LAVA
    public static final class_6862<class_3610> field_15518 = new class_6862<>(class_2960.method_60655("minecraft", "lava"));
}
