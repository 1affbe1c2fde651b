// Stands in for Minecraft's StructureTemplateManager (Yarn structure.StructureTemplateManager, Mojang StructureTemplateManager).
package net.minecraft;

public class class_3485 {
}
