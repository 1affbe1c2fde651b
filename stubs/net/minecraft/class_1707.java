// Stands in for Minecraft's GenericContainerScreenHandler (Yarn screen.GenericContainerScreenHandler, Mojang ChestMenu).
package net.minecraft;

public class class_1707 extends class_1703 {
}
