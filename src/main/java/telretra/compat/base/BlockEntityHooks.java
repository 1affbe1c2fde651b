package telretra.compat.base;

import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;

/**
 * Behavior hooks for a {@link TelretraBlockEntity}.
 *
 * <p>Implement this interface when you define a block entity, then override only the
 * hooks you need; every method has a default.
 */
public interface BlockEntityHooks {

    /**
     * Called to restore instance state from {@code in}, reading in the same order
     * as {@link #saveData(DataOut)}.
     */
    default void loadData(DataIn in) {}

    /**
     * Called to persist instance state into {@code out}.
     */
    default void saveData(DataOut out) {}

    /**
     * Whether breaking the block keeps {@link #saveCarried} data on its item.
     */
    default boolean carries() {
        return false;
    }

    /**
     * Called to write the data that travels on the block's item.
     */
    default void saveCarried(DataOut out) {}

    /**
     * Called to read data that came from the item the block was placed from.
     */
    default void loadCarried(DataIn in) {}

    /**
     * Whether the state is streamed to clients.
     */
    default boolean syncsToClient() {
        return false;
    }
}
