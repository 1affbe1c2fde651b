// Stands in for Minecraft's ScreenHandlerFactory (Yarn screen.ScreenHandlerFactory, Mojang MenuConstructor).
package net.minecraft;

@FunctionalInterface
public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
