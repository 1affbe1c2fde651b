// Stands in for Minecraft's TrackedDataHandlerRegistry (Yarn entity.data.TrackedDataHandlerRegistry, Mojang EntityDataSerializers).
package net.minecraft;

public final class class_2943 {
    private class_2943() {
    }
}
