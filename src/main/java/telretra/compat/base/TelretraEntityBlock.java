package telretra.compat.base;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_47;
import net.minecraft.class_4970;

/**
 * The entity-block shell. Extend this and implement {@link BlockHooks} to
 * give a block with a block-entity its behavior.
 *
 * <p>Besides the interaction, rotation and mirror dispatch shared with
 * {@link TelretraBlock}, this shell handles the break-drops of a block-entity that
 * {@link BlockEntityHooks#carries() carries} its data:
 *
 * <ul>
 *   <li>{@link #method_9576} drops an item holding the block-entity's data when a
 *       creative-mode player breaks the block.</li>
 *   <li>{@link #method_9560} clears the block-entity tag from this block's own drops
 *       and, for a carrying {@link TelretraBlockEntity}, stores its data on them.</li>
 * </ul>
 */
public abstract class TelretraEntityBlock extends class_2237 implements BlockHooks {

    /**
     * Create this entity-block with the given properties. {@code factory} is accepted
     * alongside them but not used here.
     */
    @SuppressWarnings("this-escape")
    protected <B extends TelretraEntityBlock> TelretraEntityBlock(
            class_4970.class_2251 properties,
            Function<class_4970.class_2251, B> factory
    ) {
        // The factory parameter is not used; it only fixes the type variable.
        super(properties);
    }

    // region Render

    /** Render as an ordinary block model. */
    public final class_2464 method_9604(class_2680 state) {
        // Without this the entity-block would not use a normal block model.
        return class_2464.field_11458;
    }

    // endregion

    // region Interaction, rotation, mirror

    /**
     * Dispatch to the hooks, then defer to vanilla when no hook claims it.
     *
     * <p>{@link BlockHooks#useWith} gets the item in hand first; if it passes on the
     * main hand, {@link BlockHooks#useEmpty} gets a chance. Anything left passing
     * falls through to vanilla's {@code super}.
     */
    @Override
    public final class_1269 method_9534(
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit
    ) {
        // The same dispatch as TelretraBlock: the item hook first, then the main-hand empty hook,
        // then vanilla.
        class_1799 held = player.method_5998(hand);
        class_1269 result = this.useWith(held, state, level, pos, player, hand, hit);
        if (result == class_1269.field_5811 && hand == class_1268.field_5808) {
            result = this.useEmpty(state, level, pos, player, hit);
        }
        // Vanilla runs only when every hook returned PASS.
        return result == class_1269.field_5811 ? super.method_9534(state, level, pos, player, hand, hit) : result;
    }

    /** Route the rotation transform to the hook. */
    public final class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return this.rotated(state, rotation);
    }

    /** Route the mirror transform to the hook. */
    public final class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return this.mirrored(state, mirror);
    }

    // endregion

    // region Break-drops contract

    /**
     * On the server, when a creative-mode player breaks this block and its block-entity
     * carries its data, drop an item holding that data before vanilla removes the block.
     */
    @Override
    public final void method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Read before super runs, while the block-entity still exists.
        class_2586 blockEntity = level.method_8321(pos);
        // Only a creative break on the server with a carrying entity drops an item; in survival
        // the drop comes from method_9560 instead.
        if (!level.method_8608() && player.method_7337()
                && blockEntity instanceof BlockEntityHooks hooks
                && hooks.carries()) {
            class_1799 stack = new class_1799(this);
            // Fills the stack through TelretraBlockEntity's override, so the carried marker is added.
            blockEntity.method_38240(stack);
            class_1542 item = new class_1542(
                    level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack);
            // Sets the vanilla default pickup delay so the new item is not picked up at once.
            item.method_6988();
            level.method_8649(item);
        }
        // Super runs last, after the data has been copied off the block-entity.
        super.method_9576(level, pos, state, player);
    }

    /**
     * Let vanilla build the drops, then for each drop of this block's item clear the
     * block-entity tag and, when the block-entity carries, store its data on the drop.
     */
    @Override
    public final List<class_1799> method_9560(class_2680 state, class_47.class_48 params) {
        // Vanilla's drops may already hold a block-entity tag; the loop below replaces it.
        List<class_1799> drops = super.method_9560(state, params);
        // Present only when the loot context includes a block-entity; otherwise the drops are
        // returned unchanged.
        Object be = params.method_305(class_181.field_1228);
        if (be instanceof TelretraBlockEntity blockEntity) {
            for (class_1799 drop : drops) {
                // Only drops of this block's own item get the data; other drops are left as they
                // are.
                if (drop.method_31574(this.method_8389())) {
                    // Cleared even when the entity does not carry, so a non-carrying block never
                    // drops a data-holding item.
                    drop.method_7983("BlockEntityTag");
                    if (blockEntity.carries()) {
                        blockEntity.method_38240(drop);
                    }
                }
            }
        }
        // The list returned is vanilla's, changed in place.
        return drops;
    }

    // endregion
}
