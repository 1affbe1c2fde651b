// Stands in for Minecraft's StructurePlacementData (Yarn structure.StructurePlacementData, Mojang StructurePlaceSettings).
package net.minecraft;

public class class_3492 {
}
