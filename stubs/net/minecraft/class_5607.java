// Stands in for Minecraft's TexturedModelData (Yarn client.model.TexturedModelData, Mojang LayerDefinition).
package net.minecraft;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class class_5607 extends LayerDefinition {
    private final class_5609 data;

    protected class_5607(class_5609 data) {
        this.data = data;
    }

    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {
        // The texture size is dropped here.
        return new class_5607(data);
    }

    /** The model's part tree, baked. */
    public class_630 bake() {
        return this.data.method_32111().bake();
    }
}
