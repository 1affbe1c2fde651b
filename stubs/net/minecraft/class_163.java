// Stands in for Minecraft's AdvancementManager (Yarn advancement.AdvancementManager, Mojang AdvancementTree): empty.
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_163 {
    public @Nullable class_8781 method_716(class_2960 id) {
        // Always null here; Minecraft returns the loaded advancement.
        return null;
    }
}
