// Stands in for Minecraft's HorizontalFacingBlock (Yarn block.HorizontalFacingBlock, Mojang HorizontalDirectionalBlock).
package net.minecraft;

import java.util.List;

public abstract class class_2383 extends class_2248 {
    public static final class_2754<class_2350> field_11177 = new class_2754<>("facing",
            List.of(class_2350.NORTH, class_2350.SOUTH, class_2350.WEST, class_2350.EAST));

    protected class_2383(class_4970.class_2251 settings) {
        super(settings);
    }
}
