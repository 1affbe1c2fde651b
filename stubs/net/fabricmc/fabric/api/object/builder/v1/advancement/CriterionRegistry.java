// Stands in for Fabric API's CriterionRegistry: adds a mod's advancement trigger to the game's criteria.
package net.fabricmc.fabric.api.object.builder.v1.advancement;

import net.minecraft.class_179;

public final class CriterionRegistry {
    private CriterionRegistry() {
    }

    /** The game would look the trigger up by id when it reads advancement json; the stand-in reads none. */
    public static <T extends class_179<?>> T register(T criterion) {
        return criterion;
    }
}
