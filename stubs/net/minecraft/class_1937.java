// Stands in for Minecraft's World (Yarn world.World, Mojang Level).
package net.minecraft;

public abstract class class_1937 {
}
