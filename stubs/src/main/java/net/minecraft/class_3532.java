// Stand-in for Minecraft's MathHelper (class_3532): floor, clamp, lerp and the game's table-based sin/cos.
package net.minecraft;

public final class class_3532 {
    private static final float[] SINE_TABLE = new float[65536];

    static {
        for (int i = 0; i < SINE_TABLE.length; i++) {
            SINE_TABLE[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
        }
    }

    private class_3532() {}

    // sin
    public static float method_15374(float value) {
        return SINE_TABLE[(int) (value * 10430.378F) & 65535];
    }

    // cos
    public static float method_15362(float value) {
        return SINE_TABLE[(int) (value * 10430.378F + 16384.0F) & 65535];
    }

    // floor(double)
    public static int method_15357(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    // floor(float)
    public static int method_15375(float value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    // clamp(int, int, int)
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    // clamp(float, float, float)
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    // lerp(delta, start, end)
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
