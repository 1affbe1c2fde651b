// Stands in for Fabric API's Event: listeners registered by mods, called by the host through the invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** An event of callback type {@code T}; the invoker calls every listener in registration order. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** {@code invoker} builds the callback that loops over the (live) listener list. */
    public Event(Function<List<T>, T> invoker) {
        this.invoker = invoker.apply(this.listeners);
    }

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public T invoker() {
        return this.invoker;
    }
}
