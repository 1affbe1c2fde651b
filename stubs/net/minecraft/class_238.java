// Stands in for Minecraft's Box (Yarn util.math.Box, Mojang AABB).
package net.minecraft;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** The unit box of one block. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** The smallest box holding both. */
    public class_238 method_991(class_238 other) {
        return new class_238(Math.min(this.field_1323, other.field_1323), Math.min(this.field_1322, other.field_1322),
                Math.min(this.field_1321, other.field_1321), Math.max(this.field_1320, other.field_1320),
                Math.max(this.field_1325, other.field_1325), Math.max(this.field_1324, other.field_1324));
    }

    /** Grown by {@code amount} on every side. */
    public class_238 method_1014(double amount) {
        return new class_238(this.field_1323 - amount, this.field_1322 - amount, this.field_1321 - amount,
                this.field_1320 + amount, this.field_1325 + amount, this.field_1324 + amount);
    }

    /** Whether the two boxes overlap (touching faces do not count). */
    boolean intersects(class_238 other) {
        return this.field_1323 < other.field_1320 && this.field_1320 > other.field_1323
                && this.field_1322 < other.field_1325 && this.field_1325 > other.field_1322
                && this.field_1321 < other.field_1324 && this.field_1324 > other.field_1321;
    }

    @Override
    public String toString() {
        return "Box[" + this.field_1323 + ", " + this.field_1322 + ", " + this.field_1321 + " -> "
                + this.field_1320 + ", " + this.field_1325 + ", " + this.field_1324 + "]";
    }
}
