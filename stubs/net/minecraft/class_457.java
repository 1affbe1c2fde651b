// Stands in for Minecraft's AdvancementsScreen (Yarn client.gui.screen.advancement.AdvancementsScreen, Mojang
// AdvancementsScreen).
package net.minecraft;

public class class_457 extends class_437 {
    public class_457(class_632 manager) {
        // The manager is dropped here; Minecraft's screen keeps it.
        super(class_2561.method_43469("gui.advancements"));
    }
}
