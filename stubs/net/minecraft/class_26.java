// Stands in for Minecraft's PersistentStateManager (Yarn world.PersistentStateManager, Mojang DimensionDataStorage).
package net.minecraft;

public class class_26 {
}
