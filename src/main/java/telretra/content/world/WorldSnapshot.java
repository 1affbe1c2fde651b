package telretra.content.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.LongSupplier;

/**
 * A region's blocks, entities and inventories at one tick, for judging a run
 * without touching the world again.
 *
 * @param blocks the non-air blocks by position
 * @param inventories the inventories of the entities inside, by entity id
 * @param containers the block containers inside, by position
 */
public record WorldSnapshot(
        long tick,
        Region bounds,
        Map<BlockPos, BlockState> blocks,
        List<EntityState> entities,
        Map<Long, Inventory> inventories,
        Map<BlockPos, Inventory> containers) {

    public WorldSnapshot {
        // Copied so the snapshot stays as captured when the world changes. Map.copyOf drops the
        // TreeMap order built in capture, so iteration order is unspecified.
        blocks = Map.copyOf(blocks);
        entities = List.copyOf(entities);
        inventories = Map.copyOf(inventories);
        containers = Map.copyOf(containers);
    }

    /** Reads {@code bounds} through the three ports, stamped with {@code clock}'s tick. */
    public static WorldSnapshot capture(
            WorldAccess world, EntityAccess entityPort, InventoryAccess inventoryPort,
            LongSupplier clock, Region bounds) {
        Map<BlockPos, BlockState> blocks = new TreeMap<>();
        Map<BlockPos, Inventory> containers = new TreeMap<>();
        for (BlockPos pos : bounds.positions()) {
            // Every cell is read, so the cost grows with volume: a 16×16×16 region is 4096 reads.
            BlockState state = world.blockAt(pos);
            // Only a block can hold a container, so air cells skip the container lookup.
            if (!state.isAir()) {
                blocks.put(pos, state);
                inventoryPort.containerAt(pos).ifPresent(inventory -> containers.put(pos, inventory));
            }
        }
        List<EntityState> entities = new ArrayList<>();
        Map<Long, Inventory> inventories = new TreeMap<>();
        // The port may list entities anywhere; only those whose position lies inside the bounds
        // are kept.
        for (EntityState entity : entityPort.entities()) {
            if (bounds.contains(entity.position())) {
                entities.add(entity);
                // Entities without an inventory are kept in the list but have no entry here.
                inventoryPort.inventoryOf(entity.id()).ifPresent(inventory -> inventories.put(entity.id(), inventory));
            }
        }
        // The clock is read after all the reads, so the tick is the one at which the capture
        // finished.
        return new WorldSnapshot(clock.getAsLong(), bounds, blocks, entities, inventories, containers);
    }

    /** The block at {@code pos}; air where none was recorded. */
    public BlockState blockAt(BlockPos pos) {
        // Positions outside the bounds also read as air, since nothing was recorded there.
        return blocks.getOrDefault(pos, BlockState.AIR);
    }
}
