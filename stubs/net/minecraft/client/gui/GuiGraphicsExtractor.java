// Stands in for Minecraft's GuiGraphicsExtractor (Mojang name): what a HUD element draws into this frame.
package net.minecraft.client.gui;

import net.minecraft.class_4587;

public final class GuiGraphicsExtractor {
    private final class_4587 pose;

    public GuiGraphicsExtractor(class_4587 pose) {
        this.pose = pose;
    }

    public class_4587 pose() {
        return this.pose;
    }
}
