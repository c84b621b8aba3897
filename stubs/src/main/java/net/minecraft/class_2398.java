// Stand-in for Minecraft's ParticleTypes (class_2398): the particle types the mod spawns (id = vanilla name where known, else the field name).
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11201 = new class_2400("minecraft:heart");
    /**
     * Types whose game name is not given here take their field name as the id path, so their ids
     * differ from the game's.
     */
    public static final class_2400 field_11204 = new class_2400("minecraft:field_11204");
    public static final class_2400 field_11205 = new class_2400("minecraft:crit");
    public static final class_2400 field_11207 = new class_2400("minecraft:field_11207");
    public static final class_2400 field_11208 = new class_2400("minecraft:field_11208");
    public static final class_2400 field_11209 = new class_2400("minecraft:field_11209");
    public static final class_2400 field_11211 = new class_2400("minecraft:happy_villager");
    public static final class_2400 field_11214 = new class_2400("minecraft:field_11214");
    public static final class_2400 field_11215 = new class_2400("minecraft:field_11215");
    public static final class_2400 field_11216 = new class_2400("minecraft:field_11216");
    public static final class_2396<class_2388> field_11217 = new class_2396<>("minecraft:block");
    public static final class_2400 field_11220 = new class_2400("minecraft:field_11220");
    public static final class_2400 field_11221 = new class_2400("minecraft:explosion_emitter");
    public static final class_2400 field_11227 = new class_2400("minecraft:field_11227");
    public static final class_2400 field_11230 = new class_2400("minecraft:field_11230");
    public static final class_2400 field_11231 = new class_2400("minecraft:angry_villager");
    public static final class_2400 field_11236 = new class_2400("minecraft:explosion");
    public static final class_2400 field_11237 = new class_2400("minecraft:large_smoke");
    public static final class_2400 field_11239 = new class_2400("minecraft:field_11239");
    public static final class_2400 field_11240 = new class_2400("minecraft:flame");
    public static final class_2400 field_11248 = new class_2400("minecraft:field_11248");
    public static final class_2400 field_11249 = new class_2400("minecraft:field_11249");
    public static final class_2400 field_11251 = new class_2400("minecraft:smoke");
    public static final class_2400 field_17430 = new class_2400("minecraft:field_17430");
    public static final class_2400 field_17909 = new class_2400("minecraft:field_17909");
    public static final class_2400 field_22246 = new class_2400("minecraft:field_22246");
    public static final class_2400 field_22247 = new class_2400("minecraft:field_22247");
    public static final class_2400 field_22248 = new class_2400("minecraft:field_22248");
    public static final class_2400 field_22249 = new class_2400("minecraft:field_22249");
    public static final class_2400 field_23114 = new class_2400("minecraft:field_23114");
    public static final class_2400 field_23190 = new class_2400("minecraft:field_23190");
    public static final class_2400 field_23956 = new class_2400("minecraft:field_23956");
    public static final class_2400 field_28013 = new class_2400("minecraft:snowflake");
    public static final class_2400 field_29644 = new class_2400("minecraft:field_29644");
    public static final class_2400 field_46911 = new class_2400("minecraft:field_46911");
}
