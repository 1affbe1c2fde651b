// Stands in for Minecraft's BlockIgnoreStructureProcessor (Yarn structure.processor.BlockIgnoreStructureProcessor, Mojang BlockIgnoreProcessor).
package net.minecraft;

import java.util.List;

public class class_3793 extends class_3491 {
    private final List<class_2248> blocks;

    /** Skips those blocks when a template is placed. */
    public class_3793(List<class_2248> blocks) {
        this.blocks = List.copyOf(blocks);
    }

    @Override
    boolean keeps(class_2680 state) {
        return !this.blocks.contains(state.method_26204());
    }
}
