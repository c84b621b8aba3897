// Stand-in for Minecraft's WorldBorder (class_2784): the game's largest border, centred on (0, 0).
package net.minecraft;

public class class_2784 {
    private final double centerX = 0.0;
    private final double centerZ = 0.0;
    /**
     * Fixed here, unlike the game's border, which can be recentred and resized.
     */
    private final double size = 5.9999968E7;

    private double west() {
        return centerX - size / 2.0;
    }

    private double east() {
        return centerX + size / 2.0;
    }

    private double north() {
        return centerZ - size / 2.0;
    }

    private double south() {
        return centerZ + size / 2.0;
    }

    // contains(Box)
    public boolean method_11966(class_238 box) {
        return box.field_1320 > west() && box.field_1323 < east() && box.field_1324 > north() && box.field_1321 < south();
    }

    // contains(Vec3d)
    public boolean method_61115(class_243 pos) {
        return pos.field_1352 >= west() && pos.field_1352 < east() && pos.field_1350 >= north() && pos.field_1350 < south();
    }
}
