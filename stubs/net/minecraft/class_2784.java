// Stands in for Minecraft's WorldBorder (Yarn world.border.WorldBorder, Mojang WorldBorder).
package net.minecraft;

public class class_2784 {
}
