// Stands in for Minecraft's NbtList (Yarn nbt.NbtList, Mojang ListTag).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }

    /** The float at {@code index}, or 0 when it is not a float. */
    public float method_10604(int index) {
        return index >= 0 && index < this.items.size() && this.items.get(index) instanceof class_2494 number
                ? number.number().floatValue()
                : 0.0F;
    }

    @Override
    public class_2520 get(int index) {
        return this.items.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return this.items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        // Takes any element type; the game's list throws when it differs from the type already
        // held.
        this.items.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return this.items.remove(index);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 item : this.items) {
            copy.add(item.method_10707());
        }
        return copy;
    }

    /** The NBT type id of an element: 1 byte … 6 double, 8 string, 9 list, 10 compound. */
    static int typeOf(class_2520 element) {
        return switch (element) {
            case class_2481 b -> 1;
            case class_2516 s -> 2;
            case class_2497 i -> 3;
            case class_2503 l -> 4;
            case class_2494 f -> 5;
            case class_2489 d -> 6;
            case class_2519 s -> 8;
            case class_2499 l -> 9;
            case class_2487 c -> 10;
            default -> 0;
        };
    }

    /** Whether every element has the type id {@code type}. */
    boolean holds(int type) {
        return this.items.stream().allMatch(item -> typeOf(item) == type);
    }
}
