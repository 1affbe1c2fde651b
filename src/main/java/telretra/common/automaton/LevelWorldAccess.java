package telretra.common.automaton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3719;
import net.minecraft.class_4770;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.compat.stack.StackData;
import telretra.compat.world.BlockEvent;
import telretra.compat.world.Compat;
import telretra.content.ContentId;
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
 * The Telretra world, backed by the live Minecraft level.
 * <p>
 * Level block states are converted to canonical terms once each and cached,
 * so the hot movement loop is a map lookup rather than a registry resolution.
 */
public final class LevelWorldAccess implements WorldAccess, EntityAccess, InventoryAccess {

    /** Horizontal extent of the world on either side of the origin. */
    private static final int HORIZONTAL_LIMIT = 30000000;

    private final class_3218 level;

    /** Where each actor's construction zone first refused it since the last take. */
    private final Map<Long, class_2338> zoneRefusals = new LinkedHashMap<>();
    /**
     * Canonical block state for each level block state, computed once.
     */
    private final IdentityHashMap<class_2680, BlockState> states =
            new IdentityHashMap<>();

    public LevelWorldAccess(class_3218 level) {
        this.level = level;
    }

    // Conversion between the Minecraft types and the Telretra projection

    static class_2338 toLevel(BlockPos pos) {
        return new class_2338(pos.x(), pos.y(), pos.z());
    }

    static BlockPos fromLevel(class_2338 pos) {
        return new BlockPos(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    static ContentId idOf(class_2960 identifier) {
        return new ContentId(identifier.method_12836(), identifier.method_12832());
    }

    private static class_2960 toIdentifier(ContentId id) {
        return new class_2960(id.namespace(), id.path());
    }

    static Inventory inventoryOf(class_1263 container) {
        List<ItemStack> slots = new ArrayList<>();
        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 stack = container.method_5438(slot);
            slots.add(stack.method_7960()
                    ? ItemStack.EMPTY
                    : new ItemStack(idOf(class_2378.field_11142.method_10221(stack.method_7909())), stack.method_7947()));
        }
        return new Inventory(slots);
    }

    // Blocks: reading and placing

    @Override
    public Region bounds() {
        // The top row is the minimum plus the height minus one, so with a minimum of -64 and a
        // height of 384 the highest placeable y is 319.
        int minY = level.method_8597().comp_651();
        return new Region(
                new BlockPos(-HORIZONTAL_LIMIT, minY, -HORIZONTAL_LIMIT),
                new BlockPos(HORIZONTAL_LIMIT, minY + level.method_8597().comp_652() - 1,
                        HORIZONTAL_LIMIT));
    }

    @Override
    public BlockState blockAt(BlockPos pos) {
        // Keyed by identity because level block states are shared instances; each distinct state
        // is converted once and reused.
        return states.computeIfAbsent(level.method_8320(toLevel(pos)), LevelWorldAccess::canonical);
    }

    /**
     * Reduce a block state to the engine's {@link BlockState}:
     * the block id plus the properties that differ from its defaults. The
     * defaults are left out, so that a block with all its defaults (the common
     * case) carries no properties at all and the programme reasons about
     * "iron ore" without inspecting properties.
     */
    static BlockState canonical(class_2680 state) {
        // Every air variant maps to the one engine air state, whatever its block id.
        if (state.method_26215()) {
            return BlockState.AIR;
        }
        ContentId id = idOf(class_2378.field_11146.method_10221(state.method_26204()));
        class_2680 initial = state.method_26204().method_9564();
        if (state.equals(initial)) {
            return new BlockState(id);
        }
        // A sorted map gives the same property order for equal states, so two conversions of one
        // state compare equal.
        Map<String, String> properties = new TreeMap<>();
        for (class_2769<?> property : state.method_28501()) {
            if (!state.method_11654(property).equals(initial.method_11654(property))) {
                properties.put(property.method_11899(), valueName(property, state));
            }
        }
        return new BlockState(id, properties);
    }

    private static <T extends Comparable<T>> String valueName(
            class_2769<T> property,
            class_2680 state) {
        return property.method_11901(state.method_11654(property));
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        class_2338 at = toLevel(pos);
        // Out-of-range or unloaded positions are refused before the current state is read, so
        // nothing outside the bounds is touched.
        if (!bounds().contains(pos) || !level.method_8477(at)) {
            return false;
        }
        class_2680 current = level.method_8320(at);
        if (state.isAir()) {
            // Clearing refuses air, unbreakable blocks and Telretra's own blocks
            if (current.method_26215() || current.method_26214(level, at) < 0.0F
                    || class_2378.field_11146.method_10221(current.method_26204()).method_12836().equals("telretra")) {
                return false;
            }
            // Flag 3 notifies neighbours and sends the change to clients.
            return level.method_8652(at, class_2246.field_10124.method_9564(), 3);
        }
        Optional<class_2680> block = toLevel(state);
        // A non-air state is placed only over a block the compat layer calls replaceable; an
        // unknown id or property refuses the whole placement.
        if (block.isEmpty() || !Compat.replaceable(current)) {
            return false;
        }
        return level.method_8652(at, block.get(), 3);
    }

    /**
     * The placeable block state behind an engine state, or empty for
     * any id or property this version does not know, so a plan never
     * places an id it was not written with.
     */
    public static Optional<class_2680> toLevel(BlockState state) {
        Optional<class_2680> result = class_2378.field_11146
                .method_17966(toIdentifier(state.id()))
                .map(class_2248::method_9564);
        for (Map.Entry<String, String> property : state.properties().entrySet()) {
            // One unknown property name or unparsable value empties the result, so a partly
            // understood state is never placed.
            result = result.flatMap(current -> withValue(
                    current, current.method_26204().method_9595().method_11663(property.getKey()), property.getValue()));
        }
        return result;
    }

    private static <T extends Comparable<T>> Optional<class_2680> withValue(
            class_2680 state,
            @Nullable class_2769<T> property,
            String value) {
        return property == null
                ? Optional.empty()
                : property.method_11900(value).map(parsed -> state.method_11657(property, parsed));
    }

    @Override
    public boolean setBlock(long actor, BlockPos pos, BlockState state) {
        class_2338 at = toLevel(pos);
        // Area, then zone, then loaded chunk: a miner with an area never reaches the zone check,
        // and the zone check records refusals.
        if (!allowed(actor, pos) || !inZone(actor, pos) || !level.method_8477(at)) {
            return false;
        }
        // Read before the change so the destroy effect and block event carry the block that was
        // removed.
        class_2680 before = level.method_8320(at);
        if (!setBlock(pos, state)) {
            return false;
        }
        @Nullable MinerEntity bot = miner(actor);
        if (state.isAir()) {
            // Fire blocks are cleared without the break effect.
            if (!(before.method_26204() instanceof class_4770)) {
                level.method_20290(2001, at, class_2248.method_9507(before));
            }
            if (bot != null) {
                Compat.blockEvent(level, BlockEvent.DESTROY, at, bot, before);
            }
        } else {
            class_2680 placed = level.method_8320(at);
            class_2498 sound = placed.method_26231();
            // Volume and pitch follow the placed block's own sound: a volume of 1.0 plays at 1.0,
            // a pitch of 1.0 at 0.8.
            level.method_8396(null, at, sound.method_10598(), class_3419.field_15245,
                    (sound.method_10597() + 1.0F) / 2.0F, sound.method_10599() * 0.8F);
            if (bot != null) {
                Compat.blockEvent(level, BlockEvent.PLACE, at, bot, placed);
            }
        }
        return true;
    }

    /**
     * Whether the actor may act at the target. A miner with an area may act
     * only inside it; an actor that is not a live miner is not restricted.
     */
    private boolean allowed(long actor, BlockPos target) {
        MinerEntity miner = miner(actor);
        if (miner == null) {
            return true;
        }
        Region area = miner.area().orElse(null);
        if (area == null || area.contains(target)) {
            return true;
        }
        TelretraMod.LOGGER.debug("Automaton {} of {} refused at {}: outside its area {}",
                actor, miner.owner().map(UUID::toString).orElse("nobody"), target, area);
        return false;
    }

    /**
     * The construction zone check for a miner acting for a player.
     * <p>
     * A miner that was never given an area may act only inside its owner's
     * construction zone; one with an area is bound by that area instead.
     * Refused places are kept for the host to tell the player.
     */
    private boolean inZone(long actor, BlockPos target) {
        MinerEntity miner = miner(actor);
        if (miner == null || miner.area().isPresent()) {
            return true;
        }
        class_2338 at = toLevel(target);
        // A miner with no owner has no zone and is always refused here.
        if (miner.owner().map(owner -> ConstructionZone.inZone(level, owner, at)).orElse(false)) {
            return true;
        }
        // Only the first refusal per actor is kept until the next take; later ones are dropped.
        zoneRefusals.putIfAbsent(actor, at);
        TelretraMod.LOGGER.debug("Automaton {} of {} refused at {}: outside its owner's construction zone",
                actor, miner.owner().map(UUID::toString).orElse("nobody"), target);
        return false;
    }

    /**
     * Zone refusals since the last call, keyed by actor and
     * taken so that each is reported exactly once.
     */
    public Map<Long, class_2338> takeZoneRefusals() {
        // A copy is returned and the map cleared, so each refusal reaches the caller once.
        Map<Long, class_2338> taken = new LinkedHashMap<>(zoneRefusals);
        zoneRefusals.clear();
        return taken;
    }

    // Entities: miners addressed by entity id

    /** Every live miner in the level, in entity id order. */
    private List<MinerEntity> miners() {
        List<MinerEntity> miners = new ArrayList<>(Compat.entities(level, MinerEntity.class, e -> !e.method_31481()));
        // Sorted by entity id so listings and collision checks run in a stable order.
        miners.sort(Comparator.comparingInt(class_1297::method_5628));
        return miners;
    }

    private @Nullable MinerEntity miner(long id) {
        // The long actor id is narrowed to the int entity id; removed miners count as absent.
        return level.method_8469((int) id) instanceof MinerEntity miner && !miner.method_31481() ? miner : null;
    }

    static EntityState stateOf(MinerEntity miner) {
        return new EntityState(miner.entityId(), idOf(class_2378.field_11145.method_10221(miner.method_5864())),
                fromLevel(miner.blockPos()), miner.facing());
    }

    @Override
    public List<EntityState> entities() {
        List<EntityState> states = new ArrayList<>();
        for (MinerEntity miner : miners()) {
            states.add(stateOf(miner));
        }
        return states;
    }

    @Override
    public Optional<EntityState> entity(long id) {
        MinerEntity miner = miner(id);
        return miner == null ? Optional.empty() : Optional.of(stateOf(miner));
    }

    @Override
    public EntityState spawn(ContentId type, BlockPos position, Direction facing) {
        // A type that cannot be instantiated is a setup error, so this throws rather than
        // returning a failure.
        MinerEntity miner = Compat.summon(TelretraContent.automatonType(type), level);
        if (miner == null) {
            throw new IllegalStateException("Automaton entity type cannot be instantiated: " + type);
        }
        miner.placeAt(toLevel(position), facing);
        level.method_8649(miner);
        return stateOf(miner);
    }

    @Override
    public boolean remove(long id) {
        MinerEntity miner = miner(id);
        if (miner == null) {
            return false;
        }
        miner.method_31472();
        return true;
    }

    @Override
    public boolean moveEntity(long id, BlockPos destination) {
        MinerEntity miner = miner(id);
        class_2338 at = toLevel(destination);
        if (miner == null || !allowed(id, destination)) {
            return false;
        }
        if (!bounds().contains(destination) || !level.method_8477(at)) {
            return false;
        }
        // A miner moves only into air, and the area check runs before bounds so refusals outside
        // the area are logged.
        if (!level.method_8320(at).method_26215()) {
            return false;
        }
        // Refuse a cell another miner already stands in
        for (MinerEntity other : miners()) {
            // Compares by block position, so two miners never share a cell.
            if (!other.equals(miner) && other.blockPos().equals(at)) {
                return false;
            }
        }
        miner.placeAt(at, miner.facing());
        return true;
    }

    @Override
    public boolean turnEntity(long id, Direction facing) {
        MinerEntity miner = miner(id);
        if (miner == null) {
            return false;
        }
        miner.setFacing(facing);
        return true;
    }

    // Inventories: the miners' own and those of block entities

    @Override
    public Optional<Inventory> inventoryOf(long entityId) {
        MinerEntity miner = miner(entityId);
        return miner == null ? Optional.empty() : Optional.of(inventoryOf(miner.inventory()));
    }

    private @Nullable class_1263 containerAtLevel(BlockPos pos) {
        return level.method_8321(toLevel(pos)) instanceof class_1263 container ? container : null;
    }

    @Override
    public Optional<Inventory> containerAt(BlockPos pos) {
        class_1263 container = containerAtLevel(pos);
        return container == null ? Optional.empty() : Optional.of(inventoryOf(container));
    }

    /**
     * The level stack behind an engine {@link ItemStack}, or empty
     * for an item this version does not know: a missed move, never a wrong one.
     * The id resolves through {@link ItemAliases}.
     */
    private static Optional<class_1799> toLevel(ItemStack stack) {
        return class_2378.field_11142.method_17966(toIdentifier(ItemAliases.level(stack.item())))
                .map(item -> new class_1799(item, stack.count()));
    }

    /**
     * Insert an amount whole, or not at all: {@code false} changes nothing.
     * Compatible stacks fill first, otherwise the next empty slot.
     */
    public static boolean insert(class_1263 container, class_1799 stack) {
        // First pass only counts room, so a stack that does not fit leaves the container
        // untouched.
        int room = 0;
        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 existing = container.method_5438(slot);
            if (existing.method_7960()) {
                // An empty slot takes a full stack of this item, for example 64.
                room += stack.method_7914();
            } else if (StackData.same(existing, stack)) {
                // Never negative, even if a slot holds more than its maximum.
                room += Math.max(0, existing.method_7914() - existing.method_7947());
            }
        }
        if (room < stack.method_7947()) {
            return false;
        }
        int remaining = stack.method_7947();
        // Partial stacks of the same item are topped up before any empty slot is used.
        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            class_1799 existing = container.method_5438(slot);
            if (!existing.method_7960() && StackData.same(existing, stack)) {
                int moved = Math.min(remaining, existing.method_7914() - existing.method_7947());
                existing.method_7933(moved);
                remaining -= moved;
            }
        }
        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            if (container.method_5438(slot).method_7960()) {
                // An empty slot takes at most one maximum stack, so a large amount spreads over
                // several slots.
                int moved = Math.min(remaining, stack.method_7914());
                container.method_5447(slot, copyOf(stack, moved));
                remaining -= moved;
            }
        }
        // Marks the container changed so the block entity is saved.
        container.method_5431();
        return true;
    }

    /** Extract an amount whole, or not at all: {@code false} changes nothing. */
    static boolean extract(class_1263 container, class_1792 item, int count) {
        int available = 0;
        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 existing = container.method_5438(slot);
            // Only stacks of the item without extra data count, so named or enchanted stacks are
            // never taken.
            if (plain(existing, item)) {
                available += existing.method_7947();
            }
        }
        if (available < count) {
            return false;
        }
        int remaining = count;
        for (int slot = 0; slot < container.method_5439() && remaining > 0; slot++) {
            class_1799 existing = container.method_5438(slot);
            if (plain(existing, item)) {
                int moved = Math.min(remaining, existing.method_7947());
                // Removes from the slot itself, so the container sees every change.
                container.method_5434(slot, moved);
                remaining -= moved;
            }
        }
        container.method_5431();
        return true;
    }

    private static class_1799 copyOf(class_1799 stack, int count) {
        class_1799 copy = stack.method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** Whether the stack is the given item without extra data. */
    private static boolean plain(class_1799 stack, class_1792 item) {
        return StackData.plain(stack, item);
    }

    @Override
    public boolean give(long entityId, ItemStack stack) {
        MinerEntity miner = miner(entityId);
        Optional<class_1799> levelStack = toLevel(stack);
        return miner != null && levelStack.isPresent() && insert(miner.inventory(), levelStack.get());
    }

    @Override
    public boolean take(long entityId, ItemStack stack) {
        MinerEntity miner = miner(entityId);
        Optional<class_1799> levelStack = toLevel(stack);
        return miner != null && levelStack.isPresent()
                && extract(miner.inventory(), levelStack.get().method_7909(), stack.count());
    }

    @Override
    public boolean store(BlockPos pos, ItemStack stack) {
        class_1263 container = containerAtLevel(pos);
        Optional<class_1799> levelStack = toLevel(stack);
        return container != null && levelStack.isPresent() && insert(container, levelStack.get());
    }

    @Override
    public boolean withdraw(BlockPos pos, ItemStack stack) {
        class_1263 container = containerAtLevel(pos);
        Optional<class_1799> levelStack = toLevel(stack);
        return container != null && levelStack.isPresent()
                && extract(container, levelStack.get().method_7909(), stack.count());
    }

    /**
     * An actor may store only into the block entities {@link #botChest} accepts,
     * and only where it is allowed and inside its owner's zone.
     */
    @Override
    public boolean store(long actor, BlockPos pos, ItemStack stack) {
        // Checks run cheapest first; inZone is last among the guards so a refusal is only recorded
        // for a chest the actor could otherwise use.
        return botChest(pos) && allowed(actor, pos) && inZone(actor, pos) && store(pos, stack);
    }

    @Override
    public boolean withdraw(long actor, BlockPos pos, ItemStack stack) {
        return botChest(pos) && allowed(actor, pos) && inZone(actor, pos) && withdraw(pos, stack);
    }

    /** The two kinds of block entity an automaton may store into or take from. */
    private boolean botChest(BlockPos pos) {
        class_2586 entity = level.method_8321(toLevel(pos));
        return entity instanceof class_2595
                || entity instanceof class_3719;
    }
}
