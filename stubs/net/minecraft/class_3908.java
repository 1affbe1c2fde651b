// Stands in for Minecraft's NamedScreenHandlerFactory (Yarn screen.NamedScreenHandlerFactory, Mojang MenuProvider).
package net.minecraft;

public interface class_3908 {
}
