// Stands in for Minecraft's Registry (Yarn registry.Registry, Mojang Registry).
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
}
