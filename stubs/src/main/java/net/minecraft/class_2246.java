// Stand-in for Minecraft's Blocks (class_2246): the blocks the mod places, breaks, tests for and uses as particle looks.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2246 {
    private class_2246() {
    }

    private static final Map<String, class_2248> BY_NAME = new LinkedHashMap<>();

    private static class_2248 solid(String name, float hardness, boolean solidBlock) {
        return add(new class_2248(name, hardness, 1.0, 1.0, solidBlock, false, class_3610.EMPTY));
    }

    private static class_2248 add(class_2248 block) {
        BY_NAME.put(block.hostName(), block);
        return block;
    }

    // AIR
    public static final class_2248 field_10124 = add(new class_2248("air", 0.0F, 0.0, 0.0, false, true, class_3610.EMPTY));
    // STONE
    public static final class_2248 field_10340 = solid("stone", 1.5F, true);
    // BEDROCK (unbreakable: hardness -1)
    public static final class_2248 field_9987 = solid("bedrock", -1.0F, true);
    // DIRT
    public static final class_2248 field_10566 = solid("dirt", 0.5F, true);
    // GRASS_BLOCK
    public static final class_2248 field_10219 = solid("grass_block", 0.6F, true);
    // NETHERRACK
    public static final class_2248 field_10515 = solid("netherrack", 0.4F, true);
    // OBSIDIAN
    public static final class_2248 field_10540 = solid("obsidian", 50.0F, true);
    // ICE (translucent, so not a solid block)
    public static final class_2248 field_10295 = solid("ice", 0.5F, false);
    // PACKED_ICE
    public static final class_2248 field_10225 = solid("packed_ice", 0.5F, true);
    // IRON_BLOCK
    public static final class_2248 field_10085 = solid("iron_block", 5.0F, true);
    // REDSTONE_BLOCK (the game marks it never a solid block)
    public static final class_2248 field_10002 = solid("redstone_block", 5.0F, false);
    // RED_WOOL
    public static final class_2248 field_10314 = solid("red_wool", 0.8F, true);
    // SNOW (one layer: no collision, a thin outline, replaceable)
    public static final class_2248 field_10477 = add(new class_2248("snow", 0.1F, 0.0, 0.125, false, true, class_3610.EMPTY));
    // FIRE
    public static final class_2248 field_10036 = add(new class_2248("fire", 0.0F, 0.0, 0.0, false, true, class_3610.EMPTY));
    // WATER (still source)
    public static final class_2248 field_10382 = add(new class_2248("water", 100.0F, 0.0, 0.0, false, true, class_3610.WATER));
    // LAVA (still source)
    public static final class_2248 field_10164 = add(new class_2248("lava", 100.0F, 0.0, 0.0, false, true, class_3610.LAVA));

    // Block by name ("stone" or "minecraft:stone"), null if unknown.
    public static class_2248 hostGet(String name) {
        String n = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        return BY_NAME.get(n);
    }
}
