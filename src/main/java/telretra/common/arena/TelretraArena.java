package telretra.common.arena;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraMod;

/**
 * The arena dimension: a fixed grid of slots, each {@link #SLOT_PITCH} blocks apart.
 */
public final class TelretraArena {
    /**
     * Slot origins lie this many blocks apart on both x and z.
     */
    public static final int SLOT_PITCH = 256;
    public static final int SLOT_Y = 64;
    /**
     * 16 rows of 16 columns; slotIndex relies on this being SLOTS_PER_ROW squared.
     */
    public static final int MAX_SLOTS = 256;
    private static final int SLOTS_PER_ROW = 16;

    private static final class Key {
        /**
         * Held in a nested class so the key is built on first use rather than when TelretraArena
         * loads.
         */
        static final class_5321<class_1937> VALUE =
                class_5321.method_29179(class_2378.field_25298, TelretraMod.id("arena"));
    }

    private TelretraArena() {
    }

    public static class_5321<class_1937> key() {
        return Key.VALUE;
    }

    /**
     * The slot origin for `slot` — the low corner of its footprint. Slots are laid out row by row,
     * {@link #SLOTS_PER_ROW} to a row along x, rows advancing along z.
     */
    public static class_2338 slotOrigin(int slot) {
        if (slot < 0 || slot >= MAX_SLOTS) {
            throw new IllegalArgumentException("Slot out of range: " + slot);
        }
        // Example: slot 17 is column 1, row 1, so its origin is (256, 64, 256).
        int column = slot % SLOTS_PER_ROW;
        int row = slot / SLOTS_PER_ROW;
        return new class_2338(column * SLOT_PITCH, SLOT_Y, row * SLOT_PITCH);
    }

    /**
     * The slot `origin` is the origin of, or empty when `origin` lies outside the grid or is not
     * exactly a slot origin.
     */
    public static OptionalInt slotIndex(class_2338 origin) {
        // floorDiv keeps negative coordinates in a negative column, so they are rejected below
        // instead of rounding to column 0.
        int column = Math.floorDiv(origin.method_10263(), SLOT_PITCH);
        int row = Math.floorDiv(origin.method_10260(), SLOT_PITCH);
        if (column < 0 || column >= SLOTS_PER_ROW || row < 0 || row >= SLOTS_PER_ROW) {
            return OptionalInt.empty();
        }
        int slot = row * SLOTS_PER_ROW + column;
        // Matching the rebuilt origin also requires y to equal SLOT_Y and x, z to sit exactly on
        // the grid.
        return slotOrigin(slot).equals(origin) ? OptionalInt.of(slot) : OptionalInt.empty();
    }

    public static Optional<class_3218> level(MinecraftServer server) {
        // Empty when the server has no arena dimension loaded.
        return Optional.ofNullable(server.method_3847(key()));
    }
}
