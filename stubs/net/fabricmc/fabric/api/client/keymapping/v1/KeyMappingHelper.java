// Stands in for Fabric API's KeyMappingHelper: adds a mod's key mappings to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyMappingHelper {
    private static final List<class_304> KEYS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    public static class_304 registerKeyMapping(class_304 key) {
        // Fabric API rejects duplicates; this stub keeps them.
        KEYS.add(key);
        return key;
    }

    /** Host side: the registered mappings, which a key press outside screens reaches. */
    public static List<class_304> keys() {
        return List.copyOf(KEYS);
    }
}
