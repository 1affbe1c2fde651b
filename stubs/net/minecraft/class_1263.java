// Stands in for Minecraft's Inventory (Yarn inventory.Inventory, Mojang Container).
package net.minecraft;

public interface class_1263 {
    int method_5439();

    /** The stack in the slot (EMPTY when none); callers may change it in place. */
    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    /** Splits up to {@code amount} off the slot and returns it. */
    class_1799 method_5434(int slot, int amount);

    /** Takes the whole slot. */
    class_1799 method_5441(int slot);

    void method_5431();
}
