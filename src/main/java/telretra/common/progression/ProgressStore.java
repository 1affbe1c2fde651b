package telretra.common.progression;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.class_3222;

import telretra.common.persistence.PlayerSlots;
import telretra.content.progression.PlayerProgress;

/**
 * Where a {@link PlayerProgress} lives. Either backed by {@link PlayerSlots}, or an in-memory
 * fallback that plays correctly but forgets itself.
 */
public interface ProgressStore {

    PlayerProgress get(class_3222 player);

    /** Keep progress; a slot-backed store also syncs it to the player's client. */
    void set(class_3222 player, PlayerProgress progress);

    /** Whether this player has stored progress. False means never written, not never earned. */
    boolean has(class_3222 player);

    /** The process-wide store. Starts in-memory so early callers are never handed a null. */
    static ProgressStore global() {
        // Until install runs, writes land in the in-memory store. Install does not copy them into
        // the new one.
        return Holder.global;
    }

    /** Swap the process-wide store. */
    @SuppressFBWarnings(
            value = "EI_EXPOSE_STATIC_REP2",
            justification = "the seam that swaps the process-wide store; the store is the mutable state")
    static void install(ProgressStore store) {
        // This replaces the store for every later call to global. Callers still holding the old
        // instance keep using it.
        Holder.global = store;
    }

    /** Backed by the persistence seam; {@code sync} pushes the server's truth to one player's client. */
    static ProgressStore onSlot(BiConsumer<class_3222, PlayerProgress> sync) {
        return new OnSlot(sync);
    }

    static ProgressStore inMemory() {
        return new InMemory();
    }

    /** Holds the process-wide store. */
    final class Holder {
        private static ProgressStore global = ProgressStore.inMemory();

        private Holder() {}
    }

    /** Stores progress in {@link PlayerSlots#PROGRESS} and syncs accepted writes. */
    final class OnSlot implements ProgressStore {

        private final BiConsumer<class_3222, PlayerProgress> sync;

        private OnSlot(BiConsumer<class_3222, PlayerProgress> sync) {
            this.sync = sync;
        }

        @Override
        public PlayerProgress get(class_3222 player) {
            return PlayerSlots.PROGRESS.get(player);
        }

        @Override
        public void set(class_3222 player, PlayerProgress progress) {
            // A refused write changed nothing, so nothing is synced to the client.
            if (PlayerSlots.PROGRESS.set(player, progress)) {
                sync.accept(player, progress);
            }
        }

        @Override
        public boolean has(class_3222 player) {
            // This is also true for state a newer build wrote, which get replaces with the slot's
            // empty value.
            return PlayerSlots.PROGRESS.has(player);
        }
    }

    /** A non-persistent store keyed by player UUID. */
    final class InMemory implements ProgressStore {

        /**
         * The map lives only as long as this instance and is never persisted.
         */
        private final Map<UUID, PlayerProgress> byPlayer = new HashMap<>();

        private InMemory() {}

        @Override
        public PlayerProgress get(class_3222 player) {
            return get(player.method_5667());
        }

        @Override
        public void set(class_3222 player, PlayerProgress progress) {
            set(player.method_5667(), progress);
        }

        @Override
        public boolean has(class_3222 player) {
            return has(player.method_5667());
        }

        /** UUID-keyed access, for callers without a player instance. */
        PlayerProgress get(UUID player) {
            // The default is returned, not stored, so has stays false after a get.
            return byPlayer.getOrDefault(player, PlayerProgress.empty());
        }

        void set(UUID player, PlayerProgress progress) {
            // Every write is accepted here. Unlike OnSlot, there is no refusal and no sync.
            byPlayer.put(player, progress);
        }

        boolean has(UUID player) {
            return byPlayer.containsKey(player);
        }
    }
}
