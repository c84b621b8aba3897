// Stand-in for Minecraft's Vec3d (class_243): immutable 3D vector with the game's math.
package net.minecraft;

/**
 * Unlike the game's Vec3d, this stub does not implement the Position interface, so it cannot be
 * passed where a Position is expected.
 */
public class class_243 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);

    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    // ofCenter(Vec3i)
    public static class_243 method_24953(class_2382 vec) {
        return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
    }

    // fromPolar(pitch, yaw)
    public static class_243 method_1030(float pitch, float yaw) {
        float f = class_3532.method_15362(-yaw * (float) (Math.PI / 180.0) - (float) Math.PI);
        float g = class_3532.method_15374(-yaw * (float) (Math.PI / 180.0) - (float) Math.PI);
        float h = -class_3532.method_15362(-pitch * (float) (Math.PI / 180.0));
        float i = class_3532.method_15374(-pitch * (float) (Math.PI / 180.0));
        return new class_243(g * h, i, f * h);
    }

    // add(Vec3d)
    public class_243 method_1019(class_243 vec) {
        return method_1031(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    // add(x, y, z)
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
    }

    // subtract(Vec3d)
    public class_243 method_1020(class_243 vec) {
        return method_1023(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    // subtract(x, y, z)
    public class_243 method_1023(double x, double y, double z) {
        return method_1031(-x, -y, -z);
    }

    // multiply(double)
    public class_243 method_1021(double value) {
        return new class_243(this.field_1352 * value, this.field_1351 * value, this.field_1350 * value);
    }

    // distanceTo
    public double method_1022(class_243 vec) {
        return Math.sqrt(method_1025(vec));
    }

    // squaredDistanceTo
    public double method_1025(class_243 vec) {
        double dx = vec.field_1352 - this.field_1352;
        double dy = vec.field_1351 - this.field_1351;
        double dz = vec.field_1350 - this.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    // dotProduct
    public double method_1026(class_243 vec) {
        return this.field_1352 * vec.field_1352 + this.field_1351 * vec.field_1351 + this.field_1350 * vec.field_1350;
    }

    // crossProduct
    public class_243 method_1036(class_243 vec) {
        return new class_243(
                this.field_1351 * vec.field_1350 - this.field_1350 * vec.field_1351,
                this.field_1350 * vec.field_1352 - this.field_1352 * vec.field_1350,
                this.field_1352 * vec.field_1351 - this.field_1351 * vec.field_1352);
    }

    // lengthSquared
    public double method_1027() {
        return this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350;
    }

    // length
    public double method_1033() {
        return Math.sqrt(method_1027());
    }

    // normalize
    public class_243 method_1029() {
        double d = method_1033();
        return d < 1.0E-5F ? field_1353 : new class_243(this.field_1352 / d, this.field_1351 / d, this.field_1350 / d);
    }

    // rotateY(angle in radians)
    public class_243 method_1024(float angle) {
        float cos = class_3532.method_15362(angle);
        float sin = class_3532.method_15374(angle);
        double x = this.field_1352 * cos + this.field_1350 * sin;
        double z = this.field_1350 * cos - this.field_1352 * sin;
        return new class_243(x, this.field_1351, z);
    }

    // lerp(to, delta)
    public class_243 method_35590(class_243 to, double delta) {
        return new class_243(
                class_3532.method_16436(delta, this.field_1352, to.field_1352),
                class_3532.method_16436(delta, this.field_1351, to.field_1351),
                class_3532.method_16436(delta, this.field_1350, to.field_1350));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_243 v)) return false;
        return Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0
                && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        long l = Double.doubleToLongBits(field_1352);
        int i = (int) (l ^ l >>> 32);
        l = Double.doubleToLongBits(field_1351);
        i = 31 * i + (int) (l ^ l >>> 32);
        l = Double.doubleToLongBits(field_1350);
        return 31 * i + (int) (l ^ l >>> 32);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
