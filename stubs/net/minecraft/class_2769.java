// Stands in for Minecraft's Property (Yarn state.property.Property, Mojang Property).
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
}
