// Stands in for Minecraft's NbtList (Yarn nbt.NbtList, Mojang ListTag).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return this.items.get(index);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public class_2499 method_10707() {
        return this;
    }
}
