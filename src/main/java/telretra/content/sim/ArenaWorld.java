/*
 * An in-memory world that serves as world, entity, inventory and network access at once, backed by
 * plain maps. Blocks are stored sparsely: air is never stored, so any missing position reads as
 * air. Each spawned entity gets the next id from a counter and an empty inventory. Each chest
 * block gets an empty container keyed by its position, and the container is dropped when the block
 * is replaced. Item counts are kept per item id. Mail is queued per recipient until that recipient
 * polls.
 */
package telretra.content.sim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityAccess;
import telretra.content.world.EntityState;
import telretra.content.world.Inventory;
import telretra.content.world.InventoryAccess;
import telretra.content.world.ItemStack;
import telretra.content.world.NetworkChannel;
import telretra.content.world.Region;
import telretra.content.world.WorldAccess;

/**
 * An arena held in memory, in arena-local coordinates: its layout's blocks, an empty chest
 * wherever the layout has one, and the automata in it. Nothing leaves the bounds.
 */
final class ArenaWorld implements WorldAccess, EntityAccess, InventoryAccess, NetworkChannel {

    private static final ContentId CHEST = new ContentId("minecraft", "chest");

    private final Region bounds;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /**
     * A LinkedHashMap keeps spawn order for entities(); re-putting an existing id when moving or
     * turning does not change that order.
     */
    private final Map<Long, EntityState> entities = new LinkedHashMap<>();
    /**
     * TreeMap, so an inventory built from it lists its slots in item-id order.
     */
    private final Map<Long, Map<ContentId, Integer>> inventories = new HashMap<>();
    private final Map<BlockPos, Map<ContentId, Integer>> containers = new HashMap<>();
    private final Map<Long, List<NetworkMessage>> mail = new HashMap<>();
    /**
     * Ids start at 1 and only grow, so a removed entity's id is never handed out again.
     */
    private long nextId = 1;

    ArenaWorld(Arena arena) {
        this.bounds = arena.bounds();
        // Layout blocks go through setBlock, so any outside the bounds are dropped, and layout
        // chests get empty containers.
        arena.embeddedLayout().ifPresent(layout -> layout.pattern().blocks().forEach(this::setBlock));
    }

    @Override
    public Region bounds() {
        return bounds;
    }

    @Override
    public BlockState blockAt(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (!bounds.contains(pos)) {
            return false;
        }
        // Air is removed rather than stored so the map holds only solid blocks and blockAt's
        // default stands in for it.
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // putIfAbsent keeps the contents when a chest is set over a chest; any other state, air
        // included, discards the container and everything in it.
        if (state.id().equals(CHEST)) {
            containers.putIfAbsent(pos, new TreeMap<>());
        } else {
            containers.remove(pos);
        }
        return true;
    }

    @Override
    public List<EntityState> entities() {
        // A copy, so callers never see later spawns, moves or removals.
        return List.copyOf(entities.values());
    }

    @Override
    public Optional<EntityState> entity(long id) {
        return Optional.ofNullable(entities.get(id));
    }

    @Override
    public EntityState spawn(ContentId type, BlockPos position, Direction facing) {
        EntityState entity = new EntityState(nextId++, type, position, facing);
        entities.put(entity.id(), entity);
        inventories.put(entity.id(), new TreeMap<>());
        return entity;
    }

    @Override
    public boolean remove(long id) {
        // The inventory goes with the entity; the result reports only whether the entity existed.
        inventories.remove(id);
        return entities.remove(id) != null;
    }

    @Override
    public boolean moveEntity(long id, BlockPos destination) {
        EntityState entity = entities.get(id);
        // Only blocks are checked: the target may be any distance away, and another entity
        // standing there does not stop the move.
        if (entity == null || !bounds.contains(destination) || !blockAt(destination).isAir()) {
            return false;
        }
        entities.put(id, entity.at(destination));
        return true;
    }

    @Override
    public boolean turnEntity(long id, Direction facing) {
        EntityState entity = entities.get(id);
        if (entity == null) {
            return false;
        }
        entities.put(id, new EntityState(id, entity.type(), entity.position(), facing));
        return true;
    }

    @Override
    public Optional<Inventory> inventoryOf(long entityId) {
        // Each call builds a new Inventory from the current counts, so it does not follow later
        // gives or takes.
        return Optional.ofNullable(inventories.get(entityId)).map(ArenaWorld::inventory);
    }

    @Override
    public Optional<Inventory> containerAt(BlockPos pos) {
        return Optional.ofNullable(containers.get(pos)).map(ArenaWorld::inventory);
    }

    @Override
    public boolean give(long entityId, ItemStack stack) {
        // For an unknown entity the map is null and add returns false.
        return add(inventories.get(entityId), stack);
    }

    @Override
    public boolean take(long entityId, ItemStack stack) {
        return remove(inventories.get(entityId), stack);
    }

    @Override
    public boolean store(BlockPos pos, ItemStack stack) {
        return add(containers.get(pos), stack);
    }

    @Override
    public boolean withdraw(BlockPos pos, ItemStack stack) {
        return remove(containers.get(pos), stack);
    }

    @Override
    public boolean send(long sender, long recipient, String payload) {
        // Always succeeds, even for a recipient that does not exist; messages queue in the order
        // sent.
        mail.computeIfAbsent(recipient, id -> new ArrayList<>()).add(new NetworkMessage(sender, payload));
        return true;
    }

    @Override
    public List<NetworkMessage> poll(long recipient) {
        // Polling drains the queue, so a second poll with nothing new sent returns an empty list.
        List<NetworkMessage> waiting = mail.remove(recipient);
        return waiting == null ? List.of() : waiting;
    }

    private static boolean add(@Nullable Map<ContentId, Integer> counts, ItemStack stack) {
        // Null means no such entity or chest; an empty stack is refused rather than adding a zero
        // count.
        if (counts == null || stack.isEmpty()) {
            return false;
        }
        counts.merge(stack.item(), stack.count(), Integer::sum);
        return true;
    }

    private static boolean remove(@Nullable Map<ContentId, Integer> counts, ItemStack stack) {
        // With {stone=5}: taking 3 leaves 2; taking 5 leaves 0, which the next lines remove so no
        // zero slot shows; taking 6 fails and changes nothing.
        if (counts == null || counts.getOrDefault(stack.item(), 0) < stack.count()) {
            return false;
        }
        counts.merge(stack.item(), -stack.count(), Integer::sum);
        counts.remove(stack.item(), 0);
        return true;
    }

    private static Inventory inventory(Map<ContentId, Integer> counts) {
        List<ItemStack> slots = new ArrayList<>();
        counts.forEach((item, count) -> slots.add(new ItemStack(item, count)));
        return new Inventory(slots);
    }
}
