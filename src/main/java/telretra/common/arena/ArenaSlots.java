package telretra.common.arena;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_4076;
import net.minecraft.server.MinecraftServer;

import telretra.compat.world.Compat;
import telretra.content.model.Arena;
import telretra.content.world.BlockPos;
import telretra.content.world.Region;

/**
 * Claims and owns the per-player slots of the shared arena grid.
 */
public final class ArenaSlots {

    /** Number of slots in a level. */
    private static final int CAPACITY = TelretraArena.MAX_SLOTS;

    /** A claimed site: its index and origin. */
    public record Slot(int index, class_2338 origin) {}

    /**
     * The chunks and box can cover more than the current footprint, because a re-acquire merges
     * them with the earlier ones.
     */
    private record Held(Slot slot, List<Long> chunks, class_238 box) {}

    /**
     * Holds one instance per level and is keyed by the level object; shutdown removes the entries
     * for a server.
     */
    private static final Map<class_3218, ArenaSlots> INSTANCES = new HashMap<>();

    private final class_3218 level;

    private final TreeMap<UUID, Held> held = new TreeMap<>();
    private final BitSet used = new BitSet(CAPACITY);

    private ArenaSlots(class_3218 level) {
        this.level = level;
    }

    public static ArenaSlots of(class_3218 level) {
        return INSTANCES.computeIfAbsent(level, ArenaSlots::create);
    }

    /**
     * In the arena level every chunk still forced from earlier is released;
     * slots force their own chunks when acquired.
     */
    private static ArenaSlots create(class_3218 level) {
        if (level.method_27983().equals(TelretraArena.key())) {
            // The arena dimension starts with no forced chunks, so chunks forced by an earlier run
            // are dropped before slots force their own.
            for (long chunk : level.method_17984().toLongArray()) {
                level.method_17988(class_1923.method_8325(chunk),
                        class_1923.method_8332(chunk), false);
            }
        }
        return new ArenaSlots(level);
    }

    public static void shutdown(MinecraftServer server) {
        for (ArenaSlots slots : List.copyOf(INSTANCES.values())) {
            if (server.equals(slots.level.method_8503())) {
                // Chunks are unforced before the instance is removed, so nothing stays forced once
                // its slots are gone.
                for (Held current : slots.held.values()) slots.force(current.chunks(), false);
                INSTANCES.remove(slots.level);
            }
        }
    }

    public class_3218 level() {
        return level;
    }

    /** The slot {@code owner} holds, if any. */
    public Optional<Slot> slotOf(UUID owner) {
        Held current = held.get(owner);
        return current == null ? Optional.empty() : Optional.of(current.slot());
    }

    /**
     * Claims a slot for {@code owner}: the one it already holds, else the
     * lowest free one.
     *
     * @throws IllegalStateException if no slot is free
     */
    public Slot acquire(UUID owner, Arena arena) {
        Held current = held.get(owner);
        // An owner that already holds a slot gets the same index back. Otherwise the lowest clear
        // bit is used, so 0 is taken first.
        int first = current != null ? current.slot().index() : used.nextClearBit(0);
        if (first >= CAPACITY) {
            throw new IllegalStateException("No free arena slot (" + CAPACITY + " held)");
        }
        return acquire(owner, arena, first);
    }

    /**
     * Claims the given slot for {@code owner} and forces the chunks of
     * {@code arena}'s footprint there. A slot already held by {@code owner}
     * keeps its earlier chunks and box as well.
     *
     * @throws IllegalArgumentException if the footprint is wider than the slot pitch
     * @throws IllegalStateException if {@code index} is held by someone else
     */
    public Slot acquire(UUID owner, Arena arena, int index) {
        Region footprint = ArenaBuilder.footprint(arena);
        // Wider than the 256-block pitch would overlap the next slot's site.
        if (footprint.sizeX() > TelretraArena.SLOT_PITCH
                || footprint.sizeZ() > TelretraArena.SLOT_PITCH) {
            throw new IllegalArgumentException(arena.id() + " footprint " + footprint
                    + " exceeds the slot pitch");
        }

        Slot slot = new Slot(index, TelretraArena.slotOrigin(index));
        Held current = held.get(owner);
        // For a new owner the index must be free; an owner that already holds a slot may only name
        // that same index.
        if (current == null ? used.get(index) : current.slot().index() != index) {
            throw new IllegalStateException("Slot " + index + " is held by another owner, "
                    + "or " + owner + " holds another slot");
        }
        used.set(index);
        Region atSlot = footprint.translate(new BlockPos(
                slot.origin().method_10263(), slot.origin().method_10264(), slot.origin().method_10260()));
        // LinkedHashSet merges the old chunks with the new ones without duplicates and keeps their
        // order.
        Set<Long> chunks = new LinkedHashSet<>(
                current == null ? List.<Long>of() : current.chunks());
        chunks.addAll(chunks(atSlot));
        class_238 box = ArenaBuilder.box(slot.origin(), footprint);
        // The box grows to cover both footprints, so release clears entities in either one.
        if (current != null) box = box.method_991(current.box());
        held.put(owner, new Held(slot, List.copyOf(chunks), box));
        // Chunks already forced are forced again; the call is repeated per chunk.
        force(chunks, true);
        return slot;
    }

    /**
     * Whether every chunk {@code owner} holds currently ticks with entities.
     */
    public boolean isReady(UUID owner) {
        Held current = held.get(owner);
        if (current == null) return false;
        for (long chunk : current.chunks()) {
            // A single chunk that is not yet ticking entities makes the owner not ready.
            if (!Compat.ticksWithEntities(level, chunk)) return false;
        }
        return true;
    }

    /** Returns {@code owner}'s slot to the pool; releasing nothing is a no-op. */
    public void release(UUID owner) {
        Held current = held.remove(owner);
        if (current != null) {
            used.clear(current.slot().index());
            // Clear while the chunks are still forced.
            ArenaBuilder.clearEntities(level, current.box());
            force(current.chunks(), false);
        }
    }

    /**
     * The chunks a footprint touches.
     */
    private static List<Long> chunks(Region footprint) {
        // Section coordinates are the block coordinate shifted right by 4, so blocks 0..15 fall in
        // chunk 0 and -1 in chunk -1.
        int minX = class_4076.method_18675(footprint.min().x());
        int maxX = class_4076.method_18675(footprint.max().x());
        int minZ = class_4076.method_18675(footprint.min().z());
        int maxZ = class_4076.method_18675(footprint.max().z());
        List<Long> chunks = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                chunks.add(class_1923.method_8331(x, z));
            }
        }
        return chunks;
    }

    private void force(Iterable<Long> chunks, boolean forced) {
        for (long chunk : chunks) {
            level.method_17988(class_1923.method_8325(chunk), class_1923.method_8332(chunk), forced);
        }
    }
}
