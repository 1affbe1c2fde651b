// Stands in for Minecraft's ItemConvertible (Yarn item.ItemConvertible, Mojang ItemLike).
package net.minecraft;

public interface class_1935 {
    /** The item this stands for. */
    class_1792 method_8389();
}
