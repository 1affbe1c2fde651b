// Stands in for Minecraft's ScreenHandler (Yarn screen.ScreenHandler, Mojang AbstractContainerMenu).
package net.minecraft;

public abstract class class_1703 {
}
