// Stand-in for Minecraft's StatusEffects (class_1294): the vanilla effects the mod uses, as registry entries.
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }

    /**
     * Builds each entry from only an id string and a category, unlike the game, which also gives
     * each effect a colour and registers it in the status-effect registry.
     */
    private static class_6880<class_1291> register(String path, class_4081 category) {
        return class_6880.hostOf(new class_1291("minecraft:" + path, category));
    }

    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271);
    public static final class_6880<class_1291> field_5909 = register("slowness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5917 = register("haste", class_4081.field_18271);
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", class_4081.field_18272);
    public static final class_6880<class_1291> field_5910 = register("strength", class_4081.field_18271);
    /**
     * A plain effect in this stub, unlike the game's instant damage, which applies at once instead
     * of lasting over ticks.
     */
    public static final class_6880<class_1291> field_5921 = register("instant_damage", class_4081.field_18272);
    public static final class_6880<class_1291> field_5913 = register("jump_boost", class_4081.field_18271);
    public static final class_6880<class_1291> field_5916 = register("nausea", class_4081.field_18272);
    public static final class_6880<class_1291> field_5924 = register("regeneration", class_4081.field_18271);
    public static final class_6880<class_1291> field_5907 = register("resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5905 = register("invisibility", class_4081.field_18271);
    public static final class_6880<class_1291> field_5919 = register("blindness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5925 = register("night_vision", class_4081.field_18271);
    public static final class_6880<class_1291> field_5903 = register("hunger", class_4081.field_18272);
    public static final class_6880<class_1291> field_5911 = register("weakness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5899 = register("poison", class_4081.field_18272);
    public static final class_6880<class_1291> field_5920 = register("wither", class_4081.field_18272);
    public static final class_6880<class_1291> field_5898 = register("absorption", class_4081.field_18271);
    public static final class_6880<class_1291> field_5912 = register("glowing", class_4081.field_18273);
    public static final class_6880<class_1291> field_5926 = register("luck", class_4081.field_18271);
    public static final class_6880<class_1291> field_5908 = register("unluck", class_4081.field_18272);
    public static final class_6880<class_1291> field_5906 = register("slow_falling", class_4081.field_18271);
}
