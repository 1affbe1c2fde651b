// Stands in for Minecraft's Inventories (Yarn inventory.Inventories, Mojang ContainerHelper).
package net.minecraft;

import java.util.List;

public final class class_1262 {
    private class_1262() {
    }

    /** Writes the non-empty stacks as an "Items" list, each with its "Slot" byte; returns {@code nbt}. */
    public static class_2487 method_5426(class_2487 nbt, class_2371<class_1799> stacks) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < stacks.size(); slot++) {
            class_1799 stack = stacks.get(slot);
            if (!stack.method_7960()) {
                class_2487 entry = new class_2487();
                entry.method_10566("Slot", new class_2481((byte) slot));
                items.add(stack.method_7953(entry));
            }
        }
        nbt.method_10566("Items", items);
        return nbt;
    }

    /** Reads the "Items" list back into {@code stacks} by slot. */
    public static void method_5429(class_2487 nbt, class_2371<class_1799> stacks) {
        for (class_2520 element : nbt.method_10554("Items", 10)) {
            class_2487 entry = (class_2487) element;
            int slot = entry.method_10580("Slot") instanceof class_2514 number ? number.number().intValue() & 255 : -1;
            if (slot >= 0 && slot < stacks.size()) {
                stacks.set(slot, class_1799.method_7915(entry));
            }
        }
    }

    /** Splits up to {@code amount} off a slot of {@code stacks}. */
    static class_1799 split(List<class_1799> stacks, int slot, int amount) {
        if (slot < 0 || slot >= stacks.size() || amount <= 0 || stacks.get(slot).method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 stack = stacks.get(slot);
        class_1799 taken = stack.method_7972();
        int moved = Math.min(amount, stack.method_7947());
        taken.method_7939(moved);
        stack.method_7934(moved);
        if (stack.method_7960()) {
            stacks.set(slot, class_1799.field_8037);
        }
        return taken;
    }
}
