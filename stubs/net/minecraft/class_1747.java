// Stands in for Minecraft's BlockItem (Yarn item.BlockItem, Mojang BlockItem).
package net.minecraft;

public class class_1747 extends class_1792 {
    private static final String BLOCK_ENTITY_TAG = "BlockEntityTag";

    private final class_2248 block;

    @SuppressWarnings("this-escape")
    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        class_2248.ITEMS.putIfAbsent(block, this);
    }

    /** Stores {@code tag} and the type's id as the stack's "BlockEntityTag", read back when the block is placed. */
    public static void method_38073(class_1799 stack, class_2591<?> type, class_2487 tag) {
        if (tag.method_33133()) {
            stack.method_7983(BLOCK_ENTITY_TAG);
            return;
        }
        class_2487 carried = tag.method_10553();
        class_2960 id = class_2378.field_11137.method_10221(type);
        if (id != null) {
            carried.method_10566("id", new class_2519(id.toString()));
        }
        class_2487 nbt = stack.method_7969() == null ? new class_2487() : stack.method_7969();
        nbt.method_10566(BLOCK_ENTITY_TAG, carried);
        stack.method_7980(nbt);
    }

    /**
     * Places the block at the clicked face (or over a replaceable clicked block), loads any carried
     * block-entity data, runs the block's placement hook and uses up one item.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_1750 placement = new class_1750(context);
        class_2338 pos = placement.method_8037();
        // Only loaded and replaceable are checked here; Minecraft also tests the state's placement
        // rules and entity collisions.
        if (!world.method_24794(pos) || !world.method_8320(pos).method_26207().method_15800()) {
            return class_1269.field_5814;
        }
        class_2680 state = this.block.method_9605(placement);
        if (state == null) {
            return class_1269.field_5814;
        }
        class_1799 stack = context.method_8041();
        world.method_8652(pos, state, 11);
        class_2586 blockEntity = world.method_8321(pos);
        class_2487 nbt = stack.method_7969();
        if (blockEntity != null && nbt != null && nbt.method_10545(BLOCK_ENTITY_TAG)) {
            blockEntity.method_11014(nbt.method_10562(BLOCK_ENTITY_TAG));
        }
        this.block.method_9567(world, pos, state, context.method_8036(), stack);
        class_1657 player = context.method_8036();
        if (player == null || !player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        if (player instanceof class_3222 server) {
            server.method_14248().increase(class_3468.field_15372.method_14956(this), 1);
        }
        // No place sound or placed-block trigger here, unlike Minecraft.
        return class_1269.field_5812;
    }

    @Override
    String translationKey() {
        class_2960 id = class_2378.field_11146.method_10221(this.block);
        return id == null ? super.translationKey() : "block." + id.method_12836() + "." + id.method_12832();
    }
}
