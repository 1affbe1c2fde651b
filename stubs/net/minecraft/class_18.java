// Stands in for Minecraft's PersistentState (Yarn world.PersistentState, Mojang SavedData).
package net.minecraft;

public abstract class class_18 {
}
