// Stands in for Minecraft's Style (Yarn text.Style, Mojang Style).
package net.minecraft;

public class class_2583 {
}
