// Stands in for Minecraft's StructureProcessor (Yarn structure.processor.StructureProcessor, Mojang StructureProcessor).
package net.minecraft;

public abstract class class_3491 {
    /** Whether the processor lets the block be placed. */
    abstract boolean keeps(class_2680 state);
}
