// Stands in for Minecraft's Model (Yarn client.model.Model, Mojang Model).
package net.minecraft;

public abstract class class_3879 {
    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, float red,
            float green, float blue, float alpha);

    /**
     * The texture is ignored; the real model builds the layer from it.
     */
    public class_1921 method_23500(class_2960 texture) {
        return new class_1921();
    }
}
