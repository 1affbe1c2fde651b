// Stands in for Minecraft's ScreenHandlerType (Yarn screen.ScreenHandlerType, Mojang MenuType).
package net.minecraft;

public final class class_3917<T extends class_1703> {
}
