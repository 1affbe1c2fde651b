// Stands in for Minecraft's FluidState (Yarn fluid.FluidState, Mojang FluidState).
package net.minecraft;

public class class_3610 {
}
