// Stands in for Minecraft's FluidState (Yarn fluid.FluidState, Mojang FluidState).
package net.minecraft;

public class class_3610 {
    // The stand-in models no fluids: every block state has this empty one.
    static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() {
        return true;
    }
}
