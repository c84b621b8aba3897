// Stand-in for Minecraft's ToolMaterial (class_9886): durability and attack-damage bonus of a tool tier.
package net.minecraft;

public final class class_9886 {
    // NETHERITE: 2031 uses, +4 attack damage
    public static final class_9886 field_52590 = new class_9886("netherite", 2031, 4.0F);

    private final String name;
    final int durability;
    final float attackDamageBonus;

    private class_9886(String name, int durability, float attackDamageBonus) {
        this.name = name;
        this.durability = durability;
        this.attackDamageBonus = attackDamageBonus;
    }

    @Override
    public String toString() {
        return name;
    }
}
