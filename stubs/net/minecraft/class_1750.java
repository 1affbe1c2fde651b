// Stands in for Minecraft's ItemPlacementContext (Yarn item.ItemPlacementContext, Mojang BlockPlaceContext).
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placeAt;

    /** Placement at the clicked block when it can be replaced, else next to the clicked face. */
    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.hand(), context.method_8041(), context.hit());
        class_2338 clicked = context.method_8037();
        // Replaceable by material alone here; Minecraft asks the clicked state with the placement
        // context.
        this.placeAt = context.method_8045().method_8320(clicked).method_26207().method_15800()
                ? clicked : clicked.method_10093(context.method_8038());
    }

    /** Where the block goes. */
    @Override
    public class_2338 method_8037() {
        return this.placeAt;
    }
}
