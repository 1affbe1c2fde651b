// Stands in for Minecraft's DrawContext (Yarn client.gui.DrawContext, Mojang GuiGraphics; DrawableHelper before
// 1.20): draws nothing.
package net.minecraft;

public class class_332 {
    /** A context drawing under {@code pose}. */
    public class_332(class_4587 pose) {
    }

    public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_49697(class_2960 texture, int x, int y, int width, int height, int sliceWidth,
            int sliceHeight, int centerWidth, int centerHeight, int u, int v) {
    }

    public void method_48587(class_2960 texture, int x, int y, int width, int height, int left, int top,
            int right, int bottom, int centerWidth, int centerHeight, int u, int v) {
    }
}
