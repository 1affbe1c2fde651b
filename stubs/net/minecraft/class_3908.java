// Stands in for Minecraft's NamedScreenHandlerFactory (Yarn screen.NamedScreenHandlerFactory, Mojang MenuProvider).
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** The title of the menu. */
    class_2561 method_5476();
}
