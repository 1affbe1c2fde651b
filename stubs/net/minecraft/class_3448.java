// Stands in for Minecraft's StatType (Yarn stat.StatType, Mojang StatType).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3448<T> {
    private final String name;
    private final Map<T, class_3445<T>> stats = new ConcurrentHashMap<>();

    class_3448(String name) {
        this.name = name;
    }

    /** The one stat object for {@code key}. */
    public class_3445<T> method_14956(T key) {
        return this.stats.computeIfAbsent(key, k -> new class_3445<>(this, k));
    }

    /**
     * The formatter is ignored here; the real type keeps it on a new stat.
     */
    public class_3445<T> method_14955(T key, class_3446 formatter) {
        return this.method_14956(key);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
