package telretra.compat.base;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

/**
 * Behavior hooks for a {@link TelretraBlock}.
 *
 * <p>Implement this interface when you define a block, then override only the
 * hooks you need; every method has a default that leaves vanilla behavior in place.
 */
public interface BlockHooks {

    /**
     * Called when the player right-clicks this block while holding {@code held}.
     * Return anything other than {@code PASS} to handle the interaction; otherwise
     * Telretra tries {@link #useEmpty} (main hand only) and then the vanilla default.
     */
    default class_1269 useWith(class_1799 held, class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        // PASS is the value the shell checks for; returning it lets useEmpty and then vanilla run,
        // so this default claims nothing.
        return class_1269.field_5811;
    }

    /**
     * Called for a main-hand right-click that {@link #useWith} passed on. Return
     * anything other than {@code PASS} to handle it.
     */
    default class_1269 useEmpty(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        // PASS here hands the click on to vanilla's own use handling in the shell.
        return class_1269.field_5811;
    }

    /**
     * Return the rotated form of this block's state. The default keeps the state
     * unchanged; override for blocks that carry an orientation property.
     */
    default class_2680 rotated(class_2680 state, class_2470 rotation) {
        // Returning the same state makes rotation a no-op, which is right only for blocks with no
        // directional property.
        return state;
    }

    /**
     * Return the mirrored form of this block's state. The default keeps the state
     * unchanged; see {@link #rotated}.
     */
    default class_2680 mirrored(class_2680 state, class_2415 mirror) {
        // Same as rotated: the state passes through untouched unless a block overrides this.
        return state;
    }
}
