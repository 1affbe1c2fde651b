// Stands in for Minecraft's EntityPredicate (Yarn predicate.entity.EntityPredicate, Mojang EntityPredicate).
package net.minecraft;

import com.google.gson.JsonElement;

import org.jspecify.annotations.Nullable;

public class class_2048 {
    // Stands in for EntityPredicate.Extended (Mojang ContextAwarePredicate): kept as the json it was read from.
    public static class class_5258 {
        static final class_5258 EMPTY = new class_5258(null);

        private final @Nullable JsonElement json;

        class_5258(@Nullable JsonElement json) {
            this.json = json;
        }

        @Nullable JsonElement json() {
            return this.json;
        }
    }
}
