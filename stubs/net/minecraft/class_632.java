// Stands in for Minecraft's ClientAdvancementManager (Yarn client.network.ClientAdvancementManager, Mojang
// ClientAdvancements).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_632 {
    private final class_163 manager = new class_163();
    private @Nullable class_8781 selected;

    public class_163 method_2863() {
        return this.manager;
    }

    public void method_2864(@Nullable class_8781 advancement, boolean local) {
        // Ignores local and notifies no listener, unlike Minecraft.
        this.selected = advancement;
    }
}
