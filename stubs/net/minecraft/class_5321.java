// Stands in for Minecraft's RegistryKey (Yarn registry.RegistryKey, Mojang ResourceKey).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();
    private static final class_2960 ROOT = new class_2960("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** The interned key of {@code value} in {@code registry}. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return (class_5321<T>) INTERNED.computeIfAbsent(registry.value + " / " + value, k -> new class_5321<>(registry.value, value));
    }

    /** The key of a registry itself. */
    @SuppressWarnings("unchecked")
    static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return (class_5321<class_2378<T>>) INTERNED.computeIfAbsent(ROOT + " / " + id, k -> new class_5321<>(ROOT, id));
    }

    public class_2960 method_29177() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_5321<?> key && key.registry.equals(this.registry) && key.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return 31 * this.registry.hashCode() + this.value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registry + " / " + this.value + "]";
    }
}
