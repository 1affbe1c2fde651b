// Stands in for Minecraft's BlockState (Yarn block.BlockState, Mojang BlockState).
package net.minecraft;

public class class_2680 {
}
