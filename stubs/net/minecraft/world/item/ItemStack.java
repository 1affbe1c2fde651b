// Stands in for Minecraft's ItemStack (Mojang name); every stack is a class_1799, which holds it.
package net.minecraft.world.item;

import net.minecraft.class_1799;
import net.minecraft.core.component.DataComponentType;

import org.jspecify.annotations.Nullable;

public abstract class ItemStack {
    protected ItemStack() {
    }

    private class_1799 self() {
        return (class_1799) this;
    }

    public int getCount() {
        return this.self().method_7947();
    }

    /** Takes up to {@code count} items off this stack into a new one. */
    public ItemStack split(int count) {
        int taken = Math.min(count, this.getCount());
        if (taken <= 0) {
            return class_1799.field_8037;
        }
        class_1799 part = this.self().method_7972();
        part.method_7939(taken);
        this.self().method_7934(taken);
        return part;
    }

    public <T> @Nullable T set(DataComponentType<T> type, T value) {
        T previous = type.get(this.self());
        type.set(this.self(), value);
        return previous;
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = type.get(this.self());
        return value == null ? fallback : value;
    }
}
