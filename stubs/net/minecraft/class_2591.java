// Stands in for Minecraft's BlockEntityType (Yarn block.entity.BlockEntityType, Mojang BlockEntityType).
package net.minecraft;

import java.util.Set;

public final class class_2591<T extends class_2586> {
    /** A type made by {@code factory}, valid on {@code blocks}. */
    public class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + class_2378.field_11137.method_10221(this) + "}";
    }

    // Stands in for BlockEntityType.BlockEntityFactory (Mojang BlockEntityType.BlockEntitySupplier).
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
