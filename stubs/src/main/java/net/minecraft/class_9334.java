// Stand-in for Minecraft's DataComponentTypes (class_9334): the vanilla components the mod sets (lore, custom model data).
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_9290> field_49632 = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655("minecraft", "lore"), class_9331.<class_9290>method_57873().method_57880());
    public static final class_9331<class_9280> field_49637 = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655("minecraft", "custom_model_data"), class_9331.<class_9280>method_57873().method_57880());

    static void hostBootstrap() {
    }
}
