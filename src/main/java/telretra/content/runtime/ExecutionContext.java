package telretra.content.runtime;

import org.jspecify.annotations.Nullable;

import telretra.content.world.EntityAccess;
import telretra.content.world.InventoryAccess;
import telretra.content.world.NetworkChannel;
import telretra.content.world.Region;
import telretra.content.world.WorldAccess;

/**
 * What one slice may see: its actor's entity id, the tick, its hardware and
 * the world. The world ports are for reading; their changing methods refuse,
 * because every change goes through {@link ExecutionStatus.Act}.
 *
 * @param actor the automaton's entity id, for {@code WorldCommand.actor()}
 * @param bounds the box the automaton may act in, or null for anywhere
 */
public record ExecutionContext(
        long actor,
        long tick,
        AutomatonModel.Hardware hardware,
        @Nullable Region bounds,
        WorldAccess world,
        EntityAccess entities,
        InventoryAccess inventories,
        NetworkChannel network) {
}
