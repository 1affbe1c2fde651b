/*
 * Keeps automata saved per server, keyed by UUID, each entry wrapped in Kept so that one that
 * cannot be decoded stays stored raw and only logs a warning. of() fetches the single instance for
 * a server through SavedStores, using the level returned by method_30002. Every change goes
 * through put or remove, and each of these calls method_80 right after editing the map.
 */
package telretra.common.automaton;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraMod;
import telretra.common.persistence.Kept;
import telretra.common.persistence.TelretraCodecs;
import telretra.compat.data.SavedStores;
import telretra.compat.data.SavedType;
import telretra.compat.data.TelretraSavedData;
import telretra.compat.stack.StackData;

public final class StoredAutomata extends TelretraSavedData {

    /** What an automaton saves: its data and its cargo. */
    public record Stored(AutomatonData data, List<class_1799> items) {

        public static final Codec<Stored> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                AutomatonData.CODEC.fieldOf("telretra").forGetter(Stored::data),
                StackData.optionalCodec().listOf().fieldOf("items").forGetter(Stored::items))
                .apply(instance, Stored::new));

        /**
         * List.copyOf rejects a null list or null elements, so a Stored never carries nulls and
         * later edits to the caller's list do not reach it.
         */
        public Stored {
            items = List.copyOf(items);
        }
    }

    /**
     * The saved form: entries keyed by id, each kept on its own so one
     * unreadable automaton cannot lose the rest.
     */
    private static final Codec<StoredAutomata> CODEC =
            Codec.unboundedMap(TelretraCodecs.UUID_STRING, Kept.codec(Stored.CODEC, StoredAutomata::warn))
                    .fieldOf("automata").codec()
                    .xmap(StoredAutomata::new, store -> store.entries);

    public static final SavedType<StoredAutomata> TYPE =
            new SavedType<>("stored_automata", StoredAutomata::new, CODEC);

    /**
     * A TreeMap keeps entries ordered by UUID, so the map handed to the codec for encoding comes
     * out in a stable order on every save.
     */
    private final TreeMap<UUID, Kept<Stored>> entries;

    public StoredAutomata() {
        this(Map.of());
    }

    /**
     * The given map is copied into a fresh TreeMap, so entries stay editable even when built from
     * Map.of() or from a map the codec decoded.
     */
    private StoredAutomata(Map<UUID, Kept<Stored>> entries) {
        this.entries = new TreeMap<>(entries);
    }

    private static void warn(String reason) {
        TelretraMod.LOGGER.warn("A stored automaton is kept raw, unreadable by this build: {}", reason);
    }

    public static StoredAutomata of(MinecraftServer server) {
        return SavedStores.of(server.method_30002(), TYPE);
    }

    public void put(UUID id, Stored stored) {
        entries.put(id, Kept.of(stored));
        method_80();
    }

    /**
     * Returns the Kept wrapper rather than the Stored value, because the entry may be one held
     * raw; empty means no entry under that id.
     */
    public Optional<Kept<Stored>> get(UUID id) {
        return Optional.ofNullable(entries.get(id));
    }

    public void remove(UUID id) {
        entries.remove(id);
        method_80();
    }
}
