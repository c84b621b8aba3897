// Stand-in for Minecraft's Rarity (class_1814): item rarity.
package net.minecraft;

/**
 * The game's uncommon rarity is absent here.
 */
public enum class_1814 {
    field_8906("common"),
    field_8903("rare"),
    field_8904("epic");

    private final String name;

    class_1814(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
