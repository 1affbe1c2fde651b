// Stands in for Minecraft's MapColor (Yarn block.MapColor, Mojang MapColor).
package net.minecraft;

public final class class_3620 {
}
