// Stands in for Minecraft's TrackedData (Yarn entity.data.TrackedData, Mojang EntityDataAccessor).
package net.minecraft;

public final class class_2940<T> {
}
