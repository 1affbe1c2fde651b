// Stands in for Minecraft's SimpleInventory (Yarn inventory.SimpleInventory, Mojang SimpleContainer).
package net.minecraft;

/**
 * method_5431 does nothing, and method_5447 keeps oversized counts; Minecraft's notifies listeners
 * and caps stacks at the limit.
 */
public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return this.stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.stacks.size() ? this.stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks.set(slot, stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.split(this.stacks, slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 taken = this.method_5438(slot);
        this.stacks.set(slot, class_1799.field_8037);
        return taken;
    }

    @Override
    public void method_5431() {
    }

    /** Empties every slot. */
    public void method_5448() {
        this.stacks.replaceAll(stack -> class_1799.field_8037);
    }
}
