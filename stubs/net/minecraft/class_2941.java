// Stands in for Minecraft's TrackedDataHandler (Yarn entity.data.TrackedDataHandler, Mojang EntityDataSerializer).
package net.minecraft;

public interface class_2941<T> {
}
