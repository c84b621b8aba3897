// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod and the host use.
package net.minecraft;

/**
 * Only these four vanilla items are registered here, whereas the game's Items class registers
 * every vanilla item, so any other item field is absent.
 */
public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792.class_1793());
    public static final class_1792 field_8255 = register("shield", new class_1792.class_1793().method_7895(336), Shield::new);
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792.class_1793());
    public static final class_1792 field_8511 = register("rotten_flesh", new class_1792.class_1793());

    private static class_1792 register(String path, class_1792.class_1793 settings) {
        return register(path, settings, class_1792::new);
    }

    private static class_1792 register(String path, class_1792.class_1793 settings, java.util.function.Function<class_1792.class_1793, class_1792> factory) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41178, key, factory.apply(settings.method_63686(key)));
    }

    // The shield (an item that blocks attacks): right-click raises it and keeps it raised for up to 72000 ticks.
    private static final class Shield extends class_1792 {
        Shield(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            user.method_6019(hand);
            return class_1269.field_21466;
        }

        @Override
        public int method_7881(class_1799 stack, class_1309 user) {
            return 72000;
        }
    }

    static void hostBootstrap() {
    }
}
