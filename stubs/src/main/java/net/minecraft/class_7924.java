// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries the mod registers into.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60655("minecraft", "item"));
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.method_29180(class_2960.method_60655("minecraft", "entity_type"));
    /**
     * These three keys are package-private here, while the game's RegistryKeys makes them public.
     */
    static final class_5321<class_2378<class_3414>> hostSOUND_EVENT = class_5321.method_29180(class_2960.method_60655("minecraft", "sound_event"));
    static final class_5321<class_2378<class_9331<?>>> hostDATA_COMPONENT_TYPE = class_5321.method_29180(class_2960.method_60655("minecraft", "data_component_type"));
    static final class_5321<class_2378<class_1761>> hostITEM_GROUP = class_5321.method_29180(class_2960.method_60655("minecraft", "item_group"));
}
