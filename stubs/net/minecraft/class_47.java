// Stands in for Minecraft's LootContext (Yarn loot.context.LootContext, Mojang LootContext).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class class_47 {
    // Stands in for LootContext.Builder (Mojang LootContext.Builder / LootParams.Builder).
    public static class class_48 {
        private final Map<class_169<?>, Object> parameters = new HashMap<>();

        public class_48() {
        }

        /** Sets a parameter (the breaking code puts the block entity here). */
        public <T> class_48 method_312(class_169<T> parameter, @Nullable T value) {
            if (value == null) {
                this.parameters.remove(parameter);
            } else {
                this.parameters.put(parameter, value);
            }
            return this;
        }

        public <T> @Nullable T method_305(class_169<T> parameter) {
            @SuppressWarnings("unchecked")
            T value = (T) this.parameters.get(parameter);
            return value;
        }
    }
}
