// Stand-in for Minecraft's BlockPos (class_2338): integer block position with the game's flooring and box iteration.
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    // ofFloored(x, y, z)
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    // ofFloored(Position)
    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    // iterate(start, end): every position of the box spanned by the two corners, x fastest, then y, then z
    public static Iterable<class_2338> method_10097(class_2338 start, class_2338 end) {
        int minX = Math.min(start.method_10263(), end.method_10263());
        int minY = Math.min(start.method_10264(), end.method_10264());
        int minZ = Math.min(start.method_10260(), end.method_10260());
        int sizeX = Math.max(start.method_10263(), end.method_10263()) - minX + 1;
        int sizeY = Math.max(start.method_10264(), end.method_10264()) - minY + 1;
        int sizeZ = Math.max(start.method_10260(), end.method_10260()) - minZ + 1;
        int total = sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public class_2338 next() {
                if (index >= total) throw new NoSuchElementException();
                int dx = index % sizeX;
                int rest = index / sizeX;
                int dy = rest % sizeY;
                int dz = rest / sizeY;
                index++;
                // Each step here yields a new position, unlike the game, whose iterator hands back
                // one mutable position that it changes on every step, so callers there must call
                // toImmutable to keep one.
                return new class_2338(minX + dx, minY + dy, minZ + dz);
            }
        };
    }

    // add(x, y, z)
    public class_2338 method_10069(int x, int y, int z) {
        if (x == 0 && y == 0 && z == 0) return this;
        return new class_2338(method_10263() + x, method_10264() + y, method_10260() + z);
    }

    // up
    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }

    // down
    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    // down(distance)
    public class_2338 method_10087(int distance) {
        return method_10069(0, -distance, 0);
    }

    // toImmutable
    public class_2338 method_10062() {
        return this;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
