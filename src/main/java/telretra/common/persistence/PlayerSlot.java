package telretra.common.persistence;

import com.mojang.serialization.Codec;

import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;

/**
 * One piece of Telretra's per-player state, declared once: its key, its codec, its empty value.
 * Read and write by the player instance, never by UUID, whatever backend actually holds the bytes
 * (see {@link SavedSlots}).
 */
public final class PlayerSlot<T> {

    private final class_2960 id;
    /**
     * Values go through Kept. The callback logs the given reason, naming this slot, when the codec
     * keeps state raw.
     */
    private final Codec<Kept<T>> codec;
    private final T empty;

    /**
     * This stays null until bind runs. Before then, kept and keep throw NullPointerException.
     */
    private @Nullable Cell<T> cell;

    private PlayerSlot(class_2960 id, Codec<T> codec, T empty) {
        this.id = id;
        this.codec = Kept.codec(codec, reason -> TelretraMod.LOGGER.warn(
                "Player data {} kept raw, read-only until a build that reads it: {}", id, reason));
        this.empty = empty;
    }

    /** Declare a slot with its id, value codec and empty value. */
    public static <T> PlayerSlot<T> declare(class_2960 id, Codec<T> codec, T empty) {
        return new PlayerSlot<>(id, codec, empty);
    }

    public class_2960 id() {
        return id;
    }

    public Codec<Kept<T>> codec() {
        return codec;
    }

    /** The slot as a fresh player has it: empty. */
    public Kept<T> initial() {
        return Kept.of(empty);
    }

    /** Bind the backend. Wiring only ({@link PlayerSlots}); game code reads and writes slots, never cells. */
    void bind(Factory factory) {
        // A later bind replaces the cell, after which the slot reads and writes the new backend
        // only.
        cell = factory.create(this);
    }

    /** The stored state exactly as it will be written back: for persistence internals that must pass values through unread. */
    public @Nullable Kept<T> kept(class_3222 player) {
        return Objects.requireNonNull(cell, "no PlayerSlot.Factory installed").read(player);
    }

    /** Write back what {@link #kept} handed out, raw or not. */
    public void keep(class_3222 player, Kept<T> value) {
        Objects.requireNonNull(cell, "no PlayerSlot.Factory installed").write(player, value);
    }

    /** The current value, falling to the declared empty for a player with nothing stored and for {@link Kept.Raw} state a build cannot yet read. */
    public T get(class_3222 player) {
        Kept<T> kept = kept(player);
        // Both null (nothing stored) and an absent value fall to the declared empty.
        return kept == null ? empty : kept.value().orElse(empty);
    }

    /** Whether this player has an explicit value: false means {@link #get} fell back to the default and nothing has been stored (a bare read never writes). */
    public boolean has(class_3222 player) {
        // Raw state counts as stored, so this is true for it as well.
        return kept(player) != null;
    }

    /** Whether the stored state is {@link Kept.Raw}: a newer build's value this one keeps but cannot show or change. */
    public boolean readOnly(class_3222 player) {
        return kept(player) instanceof Kept.Raw;
    }

    /**
     * Store a new value. Refuses {@link Kept.Raw} instead of overwriting it, so a newer build's
     * value is not destroyed; the warning names the slot because this is the moment that write
     * would otherwise vanish.
     */
    public boolean set(class_3222 player, T value) {
        // The state is read first so that Raw is never overwritten. A refusal returns false and
        // writes nothing.
        if (kept(player) instanceof Kept.Raw<T> raw) {
            TelretraMod.LOGGER.warn("Player data {} was written by a newer build and is read-only here ({}); not recorded",
                    id, raw.reason());
            return false;
        }
        keep(player, Kept.of(value));
        return true;
    }

    /** The whole modify idiom in one call: read, change, keep; the refusal rule of {@link #set} holds. */
    public boolean modify(class_3222 player, UnaryOperator<T> change) {
        // On Raw state the change still runs, against the empty fallback, but set then discards
        // its result.
        return set(player, change.apply(get(player)));
    }

    /** The backend seam: one cell per slot, wherever its bytes actually live. */
    public interface Cell<T> {

        /**
         * Null means nothing is stored for this player.
         */
        @Nullable Kept<T> read(class_3222 player);

        void write(class_3222 player, Kept<T> value);
    }

    /** Builds the cell for a slot, e.g. {@link SavedSlots}. */
    public interface Factory {

        <T> Cell<T> create(PlayerSlot<T> slot);
    }
}
