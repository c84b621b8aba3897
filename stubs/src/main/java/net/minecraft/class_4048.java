// Stand-in for Minecraft's EntityDimensions (class_4048): an entity type's width, height and eye height.
package net.minecraft;

public final class class_4048 {
    private final float width;
    private final float height;
    private final float eyeHeight;

    private class_4048(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    // fixed(width, height): eye height defaults to 85% of the height, as in the game
    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height, height * 0.85f);
    }

    // Dimensions with the eye height the game gives a vanilla type.
    public static class_4048 hostOf(float width, float height, float eyeHeight) {
        return new class_4048(width, height, eyeHeight);
    }

    public float hostWidth() {
        return width;
    }

    public float hostHeight() {
        return height;
    }

    public float hostEyeHeight() {
        return eyeHeight;
    }
}
