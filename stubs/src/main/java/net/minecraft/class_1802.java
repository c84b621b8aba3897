// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod and the host use.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792.class_1793());
    public static final class_1792 field_8255 = register("shield", new class_1792.class_1793().method_7895(336));
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792.class_1793());
    public static final class_1792 field_8511 = register("rotten_flesh", new class_1792.class_1793());

    private static class_1792 register(String path, class_1792.class_1793 settings) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41178, key, new class_1792(settings.method_63686(key)));
    }

    static void hostBootstrap() {
    }
}
