// Stands in for Minecraft's ToastManager (Yarn client.toast.ToastManager, Mojang ToastComponent): keeps the queued
// toasts; the host draws them with {@link #draw}.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final List<Shown> toasts = new ArrayList<>();

    private record Shown(class_368 toast, long since) {
    }

    public void method_1999(class_368 toast) {
        this.toasts.add(new Shown(toast, class_156.method_658()));
    }

    /** Draws each toast at {@code now}; those that answer hide are dropped. Returns how many are left. */
    public int draw(long now) {
        // Draws every queued toast; the real manager shows only a few at once and holds the rest
        // back.
        this.toasts.removeIf(shown -> shown.toast().method_1986(new class_4587(), this, now - shown.since())
                == class_368.class_369.field_2209);
        return this.toasts.size();
    }
}
