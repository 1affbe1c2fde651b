// Stands in for Minecraft's Stats (Yarn stat.Stats, Mojang Stats).
package net.minecraft;

public final class class_3468 {
    private class_3468() {
    }
}
