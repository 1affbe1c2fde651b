// Stands in for Minecraft's AdvancementEntityPredicateSerializer (Yarn predicate.entity.AdvancementEntityPredicateSerializer, Mojang SerializationContext).
package net.minecraft;

public class class_5267 {
    public class_5267() {
    }
}
