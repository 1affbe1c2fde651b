// Stands in for Minecraft's StructurePlacementData (Yarn structure.StructurePlacementData, Mojang StructurePlaceSettings).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3492 {
    private final List<class_3491> processors = new ArrayList<>();

    public class_3492() {
    }

    /**
     * The argument is ignored here, unlike the real settings, which store it.
     */
    public class_3492 method_15133(boolean ignoreEntities) {
        return this;
    }

    public class_3492 method_15131(boolean updateNeighbors) {
        return this;
    }

    public class_3492 method_16184(class_3491 processor) {
        this.processors.add(processor);
        return this;
    }

    /** Whether every processor lets the block be placed. */
    boolean keeps(class_2680 state) {
        return this.processors.stream().allMatch(processor -> processor.keeps(state));
    }
}
