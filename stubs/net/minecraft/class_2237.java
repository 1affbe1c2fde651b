// Stands in for Minecraft's BlockWithEntity (Yarn block.BlockWithEntity, Mojang BaseEntityBlock).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public abstract class class_2237 extends class_2248 {
    protected class_2237(class_4970.class_2251 settings) {
        super(settings);
    }

    /** The block entity for a new block of this kind; the world calls it when the block is set. */
    public abstract @Nullable class_2586 method_10123(class_2338 pos, class_2680 state);
}
