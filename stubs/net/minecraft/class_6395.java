// Stands in for Minecraft's ClampedModelPredicateProvider (Yarn client.item.ClampedModelPredicateProvider, Mojang
// ClampedItemPropertyFunction).
package net.minecraft;

import org.jspecify.annotations.Nullable;

/**
 * Lacks Minecraft's call, which clamps this result to 0 to 1.
 */
@FunctionalInterface
public interface class_6395 {
    float unclampedCall(class_1799 stack, @Nullable class_638 world, @Nullable class_1309 entity, int seed);
}
