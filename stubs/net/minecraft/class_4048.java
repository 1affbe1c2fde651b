// Stands in for Minecraft's EntityDimensions (Yarn entity.EntityDimensions, Mojang EntityDimensions).
package net.minecraft;

public class class_4048 {
}
