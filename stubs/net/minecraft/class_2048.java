// Stands in for Minecraft's EntityPredicate (Yarn predicate.entity.EntityPredicate, Mojang EntityPredicate).
package net.minecraft;

public class class_2048 {
    // Stands in for EntityPredicate.Extended (Mojang ContextAwarePredicate).
    public static class class_5258 {
    }
}
