// Stand-in for Minecraft's Random (class_5819): a java.util.Random behind the game's random calls.
package net.minecraft;

/**
 * Built on java.util.Random, so a seed gives other numbers than the game's own generators.
 */
public class class_5819 {
    private final java.util.Random random;

    private class_5819(java.util.Random random) {
        this.random = random;
    }

    public static class_5819 hostCreate() {
        return new class_5819(new java.util.Random());
    }

    public static class_5819 hostCreate(long seed) {
        return new class_5819(new java.util.Random(seed));
    }

    // nextInt(bound)
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }

    // nextBetween(min, max), both inclusive
    public int method_39332(int min, int max) {
        if (min > max) throw new IllegalArgumentException("bound - origin is non positive");
        return min + random.nextInt(max - min + 1);
    }

    // nextBoolean
    public boolean method_43056() {
        return random.nextBoolean();
    }

    // nextFloat
    public float method_43057() {
        return random.nextFloat();
    }

    // nextDouble
    public double method_43058() {
        return random.nextDouble();
    }
}
