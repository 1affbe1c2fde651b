// Stands in for Minecraft's AdvancementEntityPredicateDeserializer (Yarn predicate.entity.AdvancementEntityPredicateDeserializer, Mojang DeserializationContext).
package net.minecraft;

public class class_5257 {
    public class_5257() {
    }
}
