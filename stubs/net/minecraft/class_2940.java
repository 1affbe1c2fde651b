// Stands in for Minecraft's TrackedData (Yarn entity.data.TrackedData, Mojang EntityDataAccessor).
package net.minecraft;

public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return "TrackedData{id=" + this.id + "}";
    }
}
