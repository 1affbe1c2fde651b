// Stands in for Minecraft's RenderLayer (Yarn client.render.RenderLayer, Mojang RenderType).
package net.minecraft;

public class class_1921 {
    class_1921() {
    }

    public static class_1921 method_23026(class_2960 texture) {
        // Ignores the texture, unlike Minecraft's layer, which draws it.
        return new class_1921();
    }
}
