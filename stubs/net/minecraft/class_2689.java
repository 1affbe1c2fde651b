// Stands in for Minecraft's StateManager (Yarn state.StateManager, Mojang StateDefinition).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

public class class_2689<O, S> {
    private final Map<String, class_2769<?>> properties;
    private final List<S> states;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> byValues;

    private class_2689(Map<String, class_2769<?>> properties, List<S> states, Map<Map<class_2769<?>, Comparable<?>>, S> byValues) {
        this.properties = properties;
        this.states = states;
        this.byValues = byValues;
    }

    /** The first state: every property at its first value. */
    public S method_11664() {
        return this.states.get(0);
    }

    /** The property with that name, or null. */
    public @Nullable class_2769<?> method_11663(String name) {
        return this.properties.get(name);
    }

    /** Every state, the default first. */
    List<S> states() {
        return this.states;
    }

    /** The state holding exactly these values. */
    @Nullable S state(Map<class_2769<?>, Comparable<?>> values) {
        return this.byValues.get(values);
    }

    // Stands in for StateManager.Builder (Mojang StateDefinition.Builder).
    public static class class_2690<O, S> {
        private final Map<String, class_2769<?>> properties = new TreeMap<>();

        class_2690() {
        }

        /**
         * Only duplicate names are rejected, while Minecraft's builder also rejects bad names and
         * properties with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                if (this.properties.putIfAbsent(property.method_11899(), property) != null) {
                    throw new IllegalArgumentException("Duplicate property " + property.method_11899());
                }
            }
            return this;
        }

        /** Builds every combination of values, one state each, through {@code factory}. */
        class_2689<O, S> build(StateFactory<S> factory) {
            List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
            combinations.add(new LinkedHashMap<>());
            for (class_2769<?> property : this.properties.values()) {
                List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<class_2769<?>, Comparable<?>> partial : combinations) {
                    for (Comparable<?> value : property.values()) {
                        Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(partial);
                        extended.put(property, value);
                        next.add(extended);
                    }
                }
                combinations = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();
            class_2689<O, S> manager = new class_2689<>(Collections.unmodifiableMap(new LinkedHashMap<>(this.properties)),
                    Collections.unmodifiableList(states), byValues);
            for (Map<class_2769<?>, Comparable<?>> values : combinations) {
                S state = factory.create(manager, Collections.unmodifiableMap(values));
                states.add(state);
                byValues.put(values, state);
            }
            return manager;
        }
    }

    /** Makes one state of a manager. */
    interface StateFactory<S> {
        S create(class_2689<?, S> manager, Map<class_2769<?>, Comparable<?>> values);
    }
}
