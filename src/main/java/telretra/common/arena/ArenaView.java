/*
 * Wraps one level's world, entity and inventory ports behind local coordinates for a single arena.
 * Each call that takes a position first checks it against the arena region, then shifts it by the
 * origin before delegating. Entity-scoped calls first look the entity up through entity(id), so an
 * entity standing outside the region is treated as absent. Returned positions are shifted back by
 * subtracting the origin. The view keeps no state beyond its five record components, so every
 * check reflects the level as it is at call time.
 */
package telretra.common.arena;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;

import telretra.common.automaton.LevelWorldAccess;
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
import telretra.content.world.Region;
import telretra.content.world.WorldAccess;

/**
 * A coordinate-translating window onto the level for one arena: every {@link BlockPos} passed in or
 * handed out is local to the arena's origin (`0,0,0` at the origin), and {@link #bounds()} reports
 * the arena's local {@link Region}. Block positions, containers and entity positions are
 * translated; entity inventories are reached by id. Everything is confined to the region, so
 * nothing done through this view can reach outside it.
 */
public record ArenaView(
        WorldAccess world,
        EntityAccess entityPort,
        InventoryAccess inventories,
        BlockPos origin,
        Region local) implements WorldAccess, EntityAccess, InventoryAccess {

    /** Bound to `arena`'s bounds at `origin` in `level`. */
    public static ArenaView of(LevelWorldAccess level, class_2338 origin, Arena arena) {
        // All three ports are the same level object, and the origin is copied component by
        // component from the level's position type into the content BlockPos.
        return new ArenaView(
                level,
                level,
                level,
                new telretra.content.world.BlockPos(origin.method_10263(), origin.method_10264(), origin.method_10260()),
                arena.bounds());
    }

    /** A local position → the level position it names. */
    public telretra.content.world.BlockPos toLevel(telretra.content.world.BlockPos local) {
        // Adds the origin component-wise: with origin (256, 64, 0), local (3, 1, 2) names level
        // (259, 65, 2). There is no range check here; callers test the region first.
        return local.plus(origin);
    }

    /** A level position → its local name. */
    public telretra.content.world.BlockPos toLocal(telretra.content.world.BlockPos level) {
        // Inverse of toLevel: level (259, 65, 2) with origin (256, 64, 0) becomes (3, 1, 2). A
        // position outside the arena still translates, possibly to negative values.
        return level.offset(-origin.x(), -origin.y(), -origin.z());
    }

    private EntityState toLocal(EntityState entity) {
        return entity.at(toLocal(entity.position()));
    }

    /**
     * Expects an entity still in level coordinates; an entity that was already translated would
     * have the origin subtracted twice.
     */
    private boolean inside(EntityState levelEntity) {
        return local.contains(toLocal(levelEntity.position()));
    }

    // --- world ---

    @Override
    public Region bounds() {
        return local;
    }

    @Override
    public BlockState blockAt(telretra.content.world.BlockPos local) {
        // A position outside the region reads as AIR without the level being consulted.
        return this.local.contains(local)
                ? world.blockAt(toLevel(local))
                : BlockState.AIR;
    }

    @Override
    public boolean setBlock(telretra.content.world.BlockPos local, BlockState state) {
        // Short-circuits, so an out-of-region position returns false and the level is never asked
        // to change.
        return this.local.contains(local) && world.setBlock(toLevel(local), state);
    }

    @Override
    public boolean setBlock(long actor, telretra.content.world.BlockPos local, BlockState state) {
        return this.local.contains(local)
                && world.setBlock(actor, toLevel(local), state);
    }

    // --- entities ---

    @Override
    public List<EntityState> entities() {
        // The filter has to run before the map, because inside works on level positions.
        return entityPort.entities().stream()
                .filter(this::inside)
                .map(this::toLocal)
                .toList();
    }

    @Override
    public Optional<EntityState> entity(long id) {
        // An entity that exists in the level but stands outside the arena yields empty. Every
        // entity-scoped method below relies on this.
        return entityPort.entity(id).filter(this::inside).map(this::toLocal);
    }

    @Override
    public EntityState spawn(
            ContentId type, telretra.content.world.BlockPos local, Direction facing) {
        // Unlike the boolean methods, spawn throws for an out-of-region position instead of
        // reporting failure.
        if (!this.local.contains(local)) {
            throw new IllegalArgumentException(local + " is outside the arena " + this.local);
        }
        return toLocal(entityPort.spawn(type, toLevel(local), facing));
    }

    @Override
    public boolean remove(long id) {
        // Membership is checked through entity(id), so an id belonging to an entity outside the
        // arena returns false and that entity is never removed.
        return entity(id).isPresent() && entityPort.remove(id);
    }

    @Override
    public boolean moveEntity(long id, telretra.content.world.BlockPos local) {
        // Both the destination and the entity's current position must lie inside the region before
        // the move is delegated.
        return this.local.contains(local)
                && entity(id).isPresent()
                && entityPort.moveEntity(id, toLevel(local));
    }

    @Override
    public boolean turnEntity(long id, Direction facing) {
        // Direction has no translation; only the entity has to be inside the arena.
        return entity(id).isPresent() && entityPort.turnEntity(id, facing);
    }

    // --- inventories (entities are filtered; containers translate; items don't) ---

    @Override
    public Optional<Inventory> inventoryOf(long entityId) {
        // The inventory is fetched by the unchanged id, and only the owning entity's position is
        // checked.
        return entity(entityId).isPresent() ? inventories.inventoryOf(entityId) : Optional.empty();
    }

    @Override
    public Optional<Inventory> containerAt(telretra.content.world.BlockPos local) {
        return this.local.contains(local)
                ? inventories.containerAt(toLevel(local))
                : Optional.empty();
    }

    @Override
    public boolean give(long entityId, ItemStack stack) {
        return entity(entityId).isPresent() && inventories.give(entityId, stack);
    }

    @Override
    public boolean take(long entityId, ItemStack stack) {
        return entity(entityId).isPresent() && inventories.take(entityId, stack);
    }

    @Override
    public boolean store(telretra.content.world.BlockPos local, ItemStack stack) {
        return this.local.contains(local) && inventories.store(toLevel(local), stack);
    }

    @Override
    public boolean withdraw(telretra.content.world.BlockPos local, ItemStack stack) {
        return this.local.contains(local)
                && inventories.withdraw(toLevel(local), stack);
    }

    /**
     * The actor variants of store and withdraw apply the same region test as the plain ones and
     * pass actor through untouched.
     */
    @Override
    public boolean store(long actor, telretra.content.world.BlockPos local, ItemStack stack) {
        return this.local.contains(local)
                && inventories.store(actor, toLevel(local), stack);
    }

    @Override
    public boolean withdraw(long actor, telretra.content.world.BlockPos local, ItemStack stack) {
        return this.local.contains(local)
                && inventories.withdraw(actor, toLevel(local), stack);
    }
}
