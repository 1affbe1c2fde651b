// Stands in for Minecraft's Registry (Yarn registry.Registry, Mojang Registry / BuiltInRegistries).
package net.minecraft;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

public interface class_2378<T> extends Iterable<T> {
    class_5321<class_2378<class_1792>> field_25108 = class_5321.ofRegistry(new class_2960("minecraft", "item"));
    class_5321<class_2378<class_1937>> field_25298 = class_5321.ofRegistry(new class_2960("minecraft", "dimension"));

    // The vanilla blocks and items are put in on first use, so a lookup never misses them.
    class_2378<class_2248> field_11146 = new class_2370<>(class_2246::bootstrap);
    class_2378<class_1792> field_11142 = new class_2370<>(() -> {
        class_2246.bootstrap();
        class_1802.bootstrap();
    });
    /**
     * Starts empty; in the game this registry holds every vanilla entity type.
     */
    class_2378<class_1299<?>> field_11145 = new class_2370<>(() -> { });
    class_2378<class_2591<?>> field_11137 = new class_2370<>(class_2246::bootstrap);
    class_2378<class_2960> field_11158 = new class_2370<>(() -> { });

    /** The id the value was registered under, or null. */
    @Nullable class_2960 method_10221(T value);

    /** The value registered under {@code id}, or empty. */
    Optional<T> method_17966(class_2960 id);

    /** The registration index of the value, or -1. */
    int method_10206(T value);

    /** Puts the value under {@code id} in the registry and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
