// Stands in for Minecraft's PersistentStateManager (Yarn world.PersistentStateManager, Mojang DimensionDataStorage).
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Map<String, class_18> loaded = new LinkedHashMap<>();
    // Saved tags by name, read back by the first getOrCreate of that name.
    private final Map<String, class_2487> saved = new HashMap<>();

    class_26() {
    }

    /** The saved data under {@code name}: read from its saved tag, else created; the same object afterwards. */
    public synchronized <T extends class_18> T method_17924(Function<class_2487, T> reader, Supplier<T> creator, String name) {
        class_18 present = this.loaded.get(name);
        if (present != null) {
            @SuppressWarnings("unchecked")
            T typed = (T) present;
            return typed;
        }
        class_2487 tag = this.saved.remove(name);
        T created = tag != null ? reader.apply(tag) : creator.get();
        this.loaded.put(name, created);
        return created;
    }

    /** Every piece of data as a tag by name, the saved ones and the loaded ones. */
    synchronized Map<String, class_2487> save() {
        Map<String, class_2487> out = new LinkedHashMap<>(this.saved);
        // Writes every loaded piece whether or not it is marked dirty, while Minecraft writes only
        // dirty ones.
        this.loaded.forEach((name, data) -> out.put(name, data.method_75(new class_2487())));
        return out;
    }

    /** Tags saved earlier, read when their data is first asked for. */
    synchronized void load(Map<String, class_2487> tags) {
        this.saved.putAll(tags);
    }
}
