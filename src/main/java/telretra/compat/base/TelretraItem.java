package telretra.compat.base;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;

/**
 * The item shell. Extend this and implement {@link ItemHooks} to define an item.
 *
 * <p>The class is the item that gets registered; it overrides the vanilla use and
 * tooltip methods as {@code final} and delegates them to {@link ItemHooks}.
 */
public abstract class TelretraItem extends class_1792 implements ItemHooks {

    /**
     * Properties go straight to vanilla; this shell adds no state of its own.
     */
    protected TelretraItem(class_1792.class_1793 properties) {
        super(properties);
    }

    // region Use

    /**
     * Use the item. A {@code PASS} from {@link #useInHand} defers to vanilla's default
     * use behavior; any other result is turned into the matching result holder for
     * the stack in hand.
     */
    @Override
    public final class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // The hook runs before the stack is read, so the result holder wraps the stack as it is
        // after the hook ran.
        class_1269 result = this.useInHand(level, player, hand);
        class_1799 stack = player.method_5998(hand);
        if (result == class_1269.field_5811) {
            return super.method_7836(level, player, hand);
        }
        // Any result other than PASS, CONSUME or FAIL counts as success, and the client side gets
        // the arm swing.
        if (result == class_1269.field_5814) {
            return class_1271.method_22431(stack);
        }
        if (result == class_1269.field_21466) {
            return class_1271.method_22428(stack);
        }

        // The second argument is true only on the client side.
        return class_1271.method_29237(stack, level.method_8608());
    }

    // endregion

    // region Tooltip

    /**
     * Append this item's tooltip lines. Vanilla's lines come first, then
     * {@link #tooltip} adds its own.
     */
    @Override
    public final void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> lines, class_1836 flag) {
        // Vanilla's lines are added first, so hook lines always appear after them.
        super.method_7851(stack, level, lines, flag);
        this.tooltip(stack, lines::add);
    }

    // endregion
}
