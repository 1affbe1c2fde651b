// Stands in for Minecraft's VoxelShape (Yarn util.shape.VoxelShape, Mojang VoxelShape).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_265 {
    static final class_265 EMPTY = new class_265(null);

    private final @Nullable class_238 box;

    class_265(@Nullable class_238 box) {
        this.box = box;
    }

    /** The shape moved by the offset. */
    public class_265 method_1096(double x, double y, double z) {
        return this.box == null ? this
                : new class_265(new class_238(this.box.field_1323 + x, this.box.field_1322 + y, this.box.field_1321 + z,
                        this.box.field_1320 + x, this.box.field_1325 + y, this.box.field_1324 + z));
    }

    /** The box the shape fills, or null for the empty shape. */
    @Nullable class_238 box() {
        return this.box;
    }
}
