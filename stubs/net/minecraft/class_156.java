// Stands in for Minecraft's Util (Yarn util.Util, Mojang Util).
package net.minecraft;

public final class class_156 {
    private class_156() {
    }
}
