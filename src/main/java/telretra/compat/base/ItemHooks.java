package telretra.compat.base;

import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * Behavior hooks for a {@link TelretraItem}.
 *
 * <p>Implement this interface when you define an item, then override only the
 * hooks you need; every method has a default that leaves vanilla behavior in place.
 */
public interface ItemHooks {

    /**
     * Called when the player right-clicks (uses) this item. Return anything other
     * than {@code PASS} to handle it.
     */
    default class_1269 useInHand(class_1937 level, class_1657 player, class_1268 hand) {
        // PASS makes the shell fall back to vanilla's use behavior.
        return class_1269.field_5811;
    }

    /**
     * Called to build this item's tooltip lines. Feed lines to {@code lines}.
     */
    default void tooltip(class_1799 stack, Consumer<class_2561> lines) {}
}
