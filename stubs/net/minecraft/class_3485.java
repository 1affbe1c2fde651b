// Stands in for Minecraft's StructureTemplateManager (Yarn structure.StructureTemplateManager, Mojang StructureTemplateManager).
package net.minecraft;

import java.util.Optional;

public class class_3485 {
    /** The template under {@code id}, or empty when there is none. */
    public Optional<class_3499> method_15094(class_2960 id) {
        return Optional.empty();
    }
}
