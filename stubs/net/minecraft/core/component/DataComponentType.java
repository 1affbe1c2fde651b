// Stands in for Minecraft's DataComponentType (Mojang name): a kind of data an item stack carries.
package net.minecraft.core.component;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;

import org.jspecify.annotations.Nullable;

/** Kept in the stack's tag, so saving, copying and the intermediary-named code see the same data. */
public final class DataComponentType<T> {
    private final Function<class_1799, @Nullable T> get;
    private final BiConsumer<class_1799, T> set;

    DataComponentType(Function<class_1799, @Nullable T> get, BiConsumer<class_1799, T> set) {
        this.get = get;
        this.set = set;
    }

    public @Nullable T get(class_1799 stack) {
        return this.get.apply(stack);
    }

    public void set(class_1799 stack, T value) {
        this.set.accept(stack, value);
    }
}
