// Stand-in for Minecraft's EntityAttribute (class_1320): an attribute's id, default value and allowed range.
package net.minecraft;

public class class_1320 {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    class_1320(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String hostId() {
        return id;
    }

    public double hostDefault() {
        return defaultValue;
    }

    /**
     * Every attribute here is clamped; in the game only ClampedEntityAttribute is.
     */
    public double hostClamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return id;
    }
}
