// Stand-in for Minecraft's VoxelShape (class_265): a block's shape as one box of a given height inside its cell (or empty).
package net.minecraft;

public final class class_265 {
    private static final class_265 EMPTY = new class_265(0.0);
    private static final class_265 FULL_CUBE = new class_265(1.0);

    private final double height;

    private class_265(double height) {
        this.height = height;
    }

    public static class_265 hostCube(double height) {
        if (height <= 0.0) return EMPTY;
        return height >= 1.0 ? FULL_CUBE : new class_265(height);
    }

    // isEmpty
    public boolean method_1110() {
        return height <= 0.0;
    }

    // Top of the shape inside its block cell (0 for empty, 1 for a full cube).
    public double hostHeight() {
        return height;
    }
}
