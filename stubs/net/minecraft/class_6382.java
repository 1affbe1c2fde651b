// Stands in for Minecraft's NarrationMessageBuilder (Yarn client.gui.screen.narration.NarrationMessageBuilder,
// Mojang NarrationElementOutput).
package net.minecraft;

public interface class_6382 {
    void method_37034(class_6381 part, class_2561 text);

    class_6382 method_37031();
}
