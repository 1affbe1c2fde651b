// Stands in for Minecraft's DefaultedList (Yarn util.collection.DefaultedList, Mojang NonNullList).
package net.minecraft;

import java.util.AbstractList;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> items;

    protected class_2371(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return this.items.get(index);
    }

    @Override
    public E set(int index, E element) {
        return this.items.set(index, element);
    }

    @Override
    public int size() {
        return this.items.size();
    }
}
