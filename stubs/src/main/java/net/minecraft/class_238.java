// Stand-in for Minecraft's Box (class_238): axis-aligned bounding box with the game's intersect/expand/offset/raycast.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323; // minX
    public final double field_1322; // minY
    public final double field_1321; // minZ
    public final double field_1320; // maxX
    public final double field_1325; // maxY
    public final double field_1324; // maxZ

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_243 pos1, class_243 pos2) {
        this(pos1.field_1352, pos1.field_1351, pos1.field_1350, pos2.field_1352, pos2.field_1351, pos2.field_1350);
    }

    // of(center, dx, dy, dz)
    public static class_238 method_30048(class_243 center, double dx, double dy, double dz) {
        return new class_238(center.field_1352 - dx / 2.0, center.field_1351 - dy / 2.0, center.field_1350 - dz / 2.0,
                center.field_1352 + dx / 2.0, center.field_1351 + dy / 2.0, center.field_1350 + dz / 2.0);
    }

    // offset(Vec3d)
    public class_238 method_997(class_243 v) {
        return method_989(v.field_1352, v.field_1351, v.field_1350);
    }

    // offset(x, y, z)
    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    // expand(x, y, z)
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    // expand(value)
    public class_238 method_1014(double value) {
        return method_1009(value, value, value);
    }

    // intersects(Box)
    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323
                && field_1322 < o.field_1325 && field_1325 > o.field_1322
                && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    // raycast(from, to): the point where the segment enters the box, as the game computes it (empty if it starts inside or misses)
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double[] best = {1.0};
        boolean hit = false;
        if (dx > 1.0E-7) hit |= face(best, dx, dy, dz, field_1323, field_1322, field_1325, field_1321, field_1324, from.field_1352, from.field_1351, from.field_1350);
        else if (dx < -1.0E-7) hit |= face(best, dx, dy, dz, field_1320, field_1322, field_1325, field_1321, field_1324, from.field_1352, from.field_1351, from.field_1350);
        if (dy > 1.0E-7) hit |= face(best, dy, dz, dx, field_1322, field_1321, field_1324, field_1323, field_1320, from.field_1351, from.field_1350, from.field_1352);
        else if (dy < -1.0E-7) hit |= face(best, dy, dz, dx, field_1325, field_1321, field_1324, field_1323, field_1320, from.field_1351, from.field_1350, from.field_1352);
        if (dz > 1.0E-7) hit |= face(best, dz, dx, dy, field_1321, field_1323, field_1320, field_1322, field_1325, from.field_1350, from.field_1352, from.field_1351);
        else if (dz < -1.0E-7) hit |= face(best, dz, dx, dy, field_1324, field_1323, field_1320, field_1322, field_1325, from.field_1350, from.field_1352, from.field_1351);
        if (!hit) return Optional.empty();
        double t = best[0];
        return Optional.of(from.method_1031(t * dx, t * dy, t * dz));
    }

    private static boolean face(double[] best, double d, double e, double f, double plane, double minE, double maxE,
                                double minF, double maxF, double startD, double startE, double startF) {
        double t = (plane - startD) / d;
        double pe = startE + t * e;
        double pf = startF + t * f;
        if (0.0 < t && t < best[0] && minE - 1.0E-7 < pe && pe < maxE + 1.0E-7 && minF - 1.0E-7 < pf && pf < maxF + 1.0E-7) {
            best[0] = t;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_238 b)) return false;
        // Coordinates are compared with == here, so 0.0 equals -0.0 and a NaN equals nothing,
        // unlike the game, which compares each pair with Double.compare.
        return b.field_1323 == field_1323 && b.field_1322 == field_1322 && b.field_1321 == field_1321
                && b.field_1320 == field_1320 && b.field_1325 == field_1325 && b.field_1324 == field_1324;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
