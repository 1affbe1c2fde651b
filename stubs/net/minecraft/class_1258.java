// Stands in for Minecraft's DoubleInventory (Yarn inventory.DoubleInventory, Mojang CompoundContainer).
package net.minecraft;

public class class_1258 implements class_1263 {
    private final class_1263 first;
    private final class_1263 second;

    /** The slots of {@code first}, then those of {@code second}. */
    public class_1258(class_1263 first, class_1263 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int method_5439() {
        return this.first.method_5439() + this.second.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot < this.first.method_5439() ? this.first.method_5438(slot) : this.second.method_5438(slot - this.first.method_5439());
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < this.first.method_5439()) {
            this.first.method_5447(slot, stack);
        } else {
            this.second.method_5447(slot - this.first.method_5439(), stack);
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return slot < this.first.method_5439() ? this.first.method_5434(slot, amount)
                : this.second.method_5434(slot - this.first.method_5439(), amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return slot < this.first.method_5439() ? this.first.method_5441(slot) : this.second.method_5441(slot - this.first.method_5439());
    }

    @Override
    public void method_5431() {
        this.first.method_5431();
        this.second.method_5431();
    }
}
