// Stands in for Minecraft's BlockIgnoreStructureProcessor (Yarn structure.processor.BlockIgnoreStructureProcessor, Mojang BlockIgnoreProcessor).
package net.minecraft;

public class class_3793 extends class_3491 {
}
