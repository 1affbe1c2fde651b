// Stands in for Minecraft's LockableContainerBlockEntity (Yarn block.entity.LockableContainerBlockEntity, Mojang BaseContainerBlockEntity).
package net.minecraft;

/**
 * Holds only the stacks, without Minecraft's lock and custom name.
 */
public abstract class class_2624 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks;

    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state, int size) {
        super(type, pos, state);
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return this.stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        // An out-of-range slot gives the empty stack here, where Minecraft's list lookup throws.
        return slot >= 0 && slot < this.stacks.size() ? this.stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks.set(slot, stack);
        this.method_5431();
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1262.split(this.stacks, slot, amount);
        this.method_5431();
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 taken = this.method_5438(slot);
        this.stacks.set(slot, class_1799.field_8037);
        return taken;
    }

    @Override
    public void method_11014(class_2487 tag) {
        this.stacks.replaceAll(stack -> class_1799.field_8037);
        class_1262.method_5429(tag, this.stacks);
    }

    @Override
    protected void method_11007(class_2487 tag) {
        class_1262.method_5426(tag, this.stacks);
    }
}
