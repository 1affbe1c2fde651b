// Stands in for Minecraft's Vec3d (Yarn util.math.Vec3d, Mojang Vec3).
package net.minecraft;

public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** The squared distance to a point. */
    public double method_1028(double x, double y, double z) {
        double dx = x - this.field_1352;
        double dy = y - this.field_1351;
        double dz = z - this.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The centre of a block. */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** The centre of a block's bottom face. */
    public static class_243 method_24955(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    @Override
    public String toString() {
        return "(" + this.field_1352 + ", " + this.field_1351 + ", " + this.field_1350 + ")";
    }
}
