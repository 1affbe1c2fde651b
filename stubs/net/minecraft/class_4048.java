// Stands in for Minecraft's EntityDimensions (Yarn entity.EntityDimensions, Mojang EntityDimensions).
package net.minecraft;

public class class_4048 {
    private final float width;
    private final float height;

    class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The box of this size standing at {@code feet}. */
    public class_238 method_30757(class_243 feet) {
        double half = this.width / 2.0;
        return new class_238(feet.field_1352 - half, feet.field_1351, feet.field_1350 - half,
                feet.field_1352 + half, feet.field_1351 + this.height, feet.field_1350 + half);
    }
}
