// Stands in for Minecraft's DimensionType (Yarn world.dimension.DimensionType, Mojang DimensionType).
package net.minecraft;

public record class_2874(boolean comp_642, boolean comp_643, int comp_651, int comp_652) {
}
