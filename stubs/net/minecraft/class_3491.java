// Stands in for Minecraft's StructureProcessor (Yarn structure.processor.StructureProcessor, Mojang StructureProcessor).
package net.minecraft;

public abstract class class_3491 {
}
