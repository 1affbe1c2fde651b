// Stands in for Minecraft's DeltaTracker (Mojang name): the frame's partial tick.
package net.minecraft.client;

/**
 * No methods, so the partial tick can't be read here.
 */
public interface DeltaTracker {
}
