// Stands in for Minecraft's SaveProperties (Yarn world.SaveProperties, Mojang WorldData).
package net.minecraft;

public interface class_5219 {
}
