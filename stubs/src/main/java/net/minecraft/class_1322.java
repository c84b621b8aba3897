// Stand-in for Minecraft's EntityAttributeModifier (class_1322): an id, an amount and how it is applied.
package net.minecraft;

public final class class_1322 {
    private final class_2960 id;
    private final double amount;
    private final class_1323 operation;

    public class_1322(class_2960 id, double amount, class_1323 operation) {
        this.id = id;
        this.amount = amount;
        this.operation = operation;
    }

    public class_2960 hostId() {
        return id;
    }

    public double hostAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return id + " " + (amount >= 0 ? "+" : "") + amount;
    }

    // EntityAttributeModifier.Operation
    public enum class_1323 {
        field_6328 // ADD_VALUE
    }
}
