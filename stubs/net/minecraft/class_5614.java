// Stands in for Minecraft's BlockEntityRendererFactory (Yarn client.render.block.entity.BlockEntityRendererFactory,
// Mojang BlockEntityRendererProvider).
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** What a renderer is made with. */
    class class_5615 {
    }
}
