// Stands in for Minecraft's ItemRenderer (Yarn client.render.item.ItemRenderer, Mojang ItemRenderer): draws nothing.
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_918 {
    /**
     * These draw nothing; Minecraft's draw the item and its overlay.
     */
    public void method_4023(class_1799 stack, int x, int y) {
    }

    public void method_27953(class_1799 stack, int x, int y) {
    }

    public void method_4022(class_327 font, class_1799 stack, int x, int y, @Nullable String countLabel) {
    }
}
