// Stands in for Fabric API's CriterionRegistry: adds a mod's advancement trigger to the game's criteria.
package net.fabricmc.fabric.api.object.builder.v1.advancement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_179;

import org.jspecify.annotations.Nullable;

public final class CriterionRegistry {
    private static final Map<String, class_179<?>> CRITERIA = new ConcurrentHashMap<>();

    private CriterionRegistry() {
    }

    /** Registers the trigger under its own id, which advancement files name. */
    public static <T extends class_179<?>> T register(T criterion) {
        CRITERIA.put(criterion.method_794().toString(), criterion);
        return criterion;
    }

    /** Host side: the trigger registered under {@code id}, or null. */
    public static @Nullable class_179<?> get(String id) {
        return CRITERIA.get(id);
    }
}
