// Stands in for Minecraft's SoundEvents (Yarn sound.SoundEvents, Mojang SoundEvents).
package net.minecraft;

public final class class_3417 {
    private class_3417() {
    }
}
