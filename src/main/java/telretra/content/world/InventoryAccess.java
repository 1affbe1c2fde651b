package telretra.content.world;

import java.util.Optional;

/**
 * Entity inventories and block containers. Every change is whole or nothing:
 * {@code false} changes nothing.
 */
public interface InventoryAccess {

    Optional<Inventory> inventoryOf(long entityId);

    /**
     * Empty when the cell holds no container; a snapshot asks this only for non-air cells.
     */
    Optional<Inventory> containerAt(BlockPos pos);

    boolean give(long entityId, ItemStack stack);

    boolean take(long entityId, ItemStack stack);

    boolean store(BlockPos pos, ItemStack stack);

    boolean withdraw(BlockPos pos, ItemStack stack);

    /** Stores for {@code actor}; with no rules of the host's own, the same as {@link #store(BlockPos, ItemStack)}. */
    default boolean store(long actor, BlockPos pos, ItemStack stack) {
        // The actor is dropped here, so a host that has per-actor rules must override both actor
        // overloads.
        return store(pos, stack);
    }

    /** Withdraws for {@code actor}; with no rules of the host's own, the same as {@link #withdraw(BlockPos, ItemStack)}. */
    default boolean withdraw(long actor, BlockPos pos, ItemStack stack) {
        return withdraw(pos, stack);
    }
}
