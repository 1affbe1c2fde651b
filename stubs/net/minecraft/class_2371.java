// Stands in for Minecraft's DefaultedList (Yarn util.collection.DefaultedList, Mojang NonNullList).
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> items;

    protected class_2371(List<E> items) {
        this.items = items;
    }

    /** A fixed-size list filled with {@code defaultValue}. */
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] filled = new Object[size];
        Arrays.fill(filled, defaultValue);
        return new class_2371<>(Arrays.asList((E[]) filled));
    }

    @Override
    public E get(int index) {
        return this.items.get(index);
    }

    @Override
    public E set(int index, E element) {
        // Null elements are accepted here, unlike the game's list, which rejects them.
        return this.items.set(index, element);
    }

    @Override
    public int size() {
        return this.items.size();
    }
}
