package telretra.common.persistence;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.compat.data.SavedStores;
import telretra.compat.data.SavedType;
import telretra.compat.data.TelretraSavedData;
import telretra.compat.world.Levels;

/**
 * A backend that keeps one saved-data store per slot on the server's overworld, keyed by player
 * UUID. Writes mark the store dirty so it is saved.
 */
public final class SavedSlots implements PlayerSlot.Factory {

    @Override
    public <T> PlayerSlot.Cell<T> create(PlayerSlot<T> slot) {
        SavedType<Store<T>> type = type(slot);
        return new PlayerSlot.Cell<>() {

            @Override
            public @Nullable Kept<T> read(class_3222 player) {
                // A player with no entry yields null, which is the Cell contract's "nothing
                // stored".
                return store(player).values.get(player.method_5667());
            }

            @Override
            public void write(class_3222 player, Kept<T> value) {
                Store<T> store = store(player);
                store.values.put(player.method_5667(), value);
                // This follows every put, so no write skips it.
                store.method_80();
            }

            private Store<T> store(class_3222 player) {
                // Throws when the player's level has no server.
                MinecraftServer server = Objects.requireNonNull(Levels.of(player).method_8503());
                // The store is resolved on every call, not cached in the cell.
                return SavedStores.of(server.method_30002(), type);
            }
        };
    }

    /** The slot's codec already wraps values in {@link Kept}; the store maps player UUIDs to them. */
    static <T> SavedType<Store<T>> type(PlayerSlot<T> slot) {
        Codec<Store<T>> codec = Codec.unboundedMap(TelretraCodecs.UUID_STRING, slot.codec())
                .fieldOf("players")
                .codec()
                .xmap(Store::new, store -> store.values);
        // The name is "player_" plus the id's method_12832 result. For example, "progress" gives
        // "player_progress".
        return new SavedType<>("player_" + slot.id().method_12832(), Store::new, codec);
    }

    static final class Store<T> extends TelretraSavedData {

        final Map<UUID, Kept<T>> values;

        Store() {
            this(Map.of());
        }

        private Store(Map<UUID, Kept<T>> values) {
            // The copy makes the map mutable, since Map.of and decoded maps may not be. It also
            // keeps players in UUID order.
            this.values = new TreeMap<>(values);
        }
    }
}
