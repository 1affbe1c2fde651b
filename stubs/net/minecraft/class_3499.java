// Stands in for Minecraft's StructureTemplate (Yarn structure.StructureTemplate, Mojang StructureTemplate).
package net.minecraft;

public class class_3499 {
}
