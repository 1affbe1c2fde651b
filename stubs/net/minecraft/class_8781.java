// Stands in for Minecraft's PlacedAdvancement (Yarn advancement.PlacedAdvancement, Mojang AdvancementNode).
package net.minecraft;

public class class_8781 {
}
