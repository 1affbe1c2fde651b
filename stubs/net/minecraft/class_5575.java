// Stands in for Minecraft's TypeFilter (Yarn util.TypeFilter, Mojang EntityTypeTest).
package net.minecraft;

public interface class_5575<B, T extends B> {
}
