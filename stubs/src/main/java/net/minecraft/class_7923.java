// Stand-in for Minecraft's Registries (class_7923): the item, entity type, sound event and data component registries.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.hostSOUND_EVENT);
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(class_7924.hostDATA_COMPONENT_TYPE);

    static {
        // the game's bootstrap: vanilla entries exist before any mod registers
        class_1802.hostBootstrap();
        class_9334.hostBootstrap();
    }
}
