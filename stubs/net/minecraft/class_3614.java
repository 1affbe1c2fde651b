// Stands in for Minecraft's Material (Yarn block.Material, Mojang Material).
package net.minecraft;

public final class class_3614 {
}
