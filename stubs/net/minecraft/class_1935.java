// Stands in for Minecraft's ItemConvertible (Yarn item.ItemConvertible, Mojang ItemLike).
package net.minecraft;

public interface class_1935 {
}
