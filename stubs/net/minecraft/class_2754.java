// Stands in for Minecraft's EnumProperty (Yarn state.property.EnumProperty, Mojang EnumProperty).
package net.minecraft;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
}
