// Stands in for Minecraft's SaveProperties (Yarn world.SaveProperties, Mojang WorldData).
package net.minecraft;

public interface class_5219 {
    /** The save's default game mode. */
    class_1934 method_210();
}
