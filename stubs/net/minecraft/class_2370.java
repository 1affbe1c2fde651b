// Stands in for Minecraft's SimpleRegistry (Yarn registry.SimpleRegistry, Mojang MappedRegistry).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

final class class_2370<T> implements class_2378<T> {
    private final Runnable bootstrap;
    private boolean booted;
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> order = new ArrayList<>();

    /** A registry whose built-in values {@code bootstrap} puts in on first use. */
    class_2370(Runnable bootstrap) {
        this.bootstrap = bootstrap;
    }

    private synchronized void boot() {
        if (!this.booted) {
            this.booted = true;
            this.bootstrap.run();
        }
    }

    /**
     * The game's registry is frozen after startup and then throws on any new entry; this stub
     * never freezes, so entries can be added at any time.
     */
    synchronized void add(class_2960 id, T value) {
        this.boot();
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        this.byId.put(id, value);
        this.ids.put(value, id);
        this.order.add(value);
    }

    @Override
    public synchronized @Nullable class_2960 method_10221(T value) {
        this.boot();
        return this.ids.get(value);
    }

    @Override
    public synchronized Optional<T> method_17966(class_2960 id) {
        this.boot();
        return Optional.ofNullable(this.byId.get(id));
    }

    @Override
    public synchronized int method_10206(T value) {
        this.boot();
        return this.order.indexOf(value);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        this.boot();
        return List.copyOf(this.order).iterator();
    }
}
