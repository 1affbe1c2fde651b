// Stands in for Minecraft's Blocks (Yarn block.Blocks, Mojang Blocks).
package net.minecraft;

public final class class_2246 {
    private class_2246() {
    }
}
