// Stands in for Minecraft's Selectable (Yarn client.gui.Selectable, Mojang NarratableEntry).
package net.minecraft;

public interface class_6379 {
    class_6380 method_37018();

    default boolean method_37303() {
        return true;
    }

    void method_37020(class_6382 builder);

    enum class_6380 {
        field_33784,
        field_33785,
        field_33786
    }
}
