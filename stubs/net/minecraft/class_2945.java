// Stands in for Minecraft's DataTracker (Yarn entity.data.DataTracker, Mojang SynchedEntityData).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2945 {
    // The next key id per entity class, continuing from the superclass's keys.
    private static final Map<Class<?>, Integer> NEXT_IDS = new ConcurrentHashMap<>();

    private final Map<class_2940<?>, Object> values = new IdentityHashMap<>();

    class_2945() {
    }

    /** A new key for data of that kind, numbered after the keys of the class's superclasses. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        // This stub sets no limit on the id, unlike the game, which rejects ids above 254.
        synchronized (NEXT_IDS) {
            int id = nextId(owner);
            NEXT_IDS.put(owner, id + 1);
            return new class_2940<>(id, handler);
        }
    }

    private static int nextId(Class<?> owner) {
        Integer own = NEXT_IDS.get(owner);
        if (own != null) {
            return own;
        }
        Class<?> parent = owner.getSuperclass();
        return parent == null || parent == Object.class ? 0 : nextId(parent);
    }

    /** Defines a slot with its first value. */
    public <T> void method_12784(class_2940<T> key, T initial) {
        if (this.values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate tracked data " + key);
        }
        this.values.put(key, initial);
    }

    public <T> T method_12789(class_2940<T> key) {
        if (!this.values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown tracked data " + key);
        }
        @SuppressWarnings("unchecked")
        T value = (T) this.values.get(key);
        return value;
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!this.values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown tracked data " + key);
        }
        this.values.put(key, value);
    }
}
