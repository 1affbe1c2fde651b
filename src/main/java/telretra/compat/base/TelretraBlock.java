package telretra.compat.base;

import java.util.function.Function;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * The block shell. Extend this and implement {@link BlockHooks} to define a block.
 *
 * <p>The class is the block that gets registered and placed; it overrides the
 * vanilla interaction, rotation and mirror methods as {@code final} and delegates
 * them to {@link BlockHooks}.
 */
public abstract class TelretraBlock extends class_2248 implements BlockHooks {

    /**
     * Create this block with the given properties. {@code factory} is accepted
     * alongside them but not used here.
     */
    @SuppressWarnings("this-escape")
    protected <B extends TelretraBlock> TelretraBlock(
            class_4970.class_2251 properties,
            Function<class_4970.class_2251, B> factory
    ) {
        // The factory parameter only fixes the type variable; this constructor never calls it.
        super(properties);
    }

    /**
     * Right-click dispatch. Give {@link BlockHooks#useWith} the item in hand first;
     * if it passes on the main hand, give {@link BlockHooks#useEmpty} a chance;
     * otherwise vanilla's default.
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
        // The stack is read before any hook runs, so useWith sees what was in hand at the moment
        // of the click.
        class_1799 held = player.method_5998(hand);
        class_1269 result = this.useWith(held, state, level, pos, player, hand, hit);
        // useEmpty is tried only for the main hand. Trying it for the off hand too would fire it
        // twice for one click.
        if (result == class_1269.field_5811 && hand == class_1268.field_5808) {
            result = this.useEmpty(state, level, pos, player, hit);
        }
        // Vanilla runs only when every hook passed, so a hook's claim stops the default behavior.
        return result == class_1269.field_5811 ? super.method_9534(state, level, pos, player, hand, hit) : result;
    }

    /** Rotation transform: delegate to the hook. */
    public final class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Final, so subclasses change orientation only through the rotated hook.
        return this.rotated(state, rotation);
    }

    /** Mirror transform: delegate to the hook. */
    public final class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return this.mirrored(state, mirror);
    }
}
