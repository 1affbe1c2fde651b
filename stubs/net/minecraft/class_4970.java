// Stands in for Minecraft's AbstractBlock (Yarn block.AbstractBlock, Mojang BlockBehaviour).
package net.minecraft;

public abstract class class_4970 {
    // Stands in for AbstractBlock.Settings (Mojang BlockBehaviour.Properties).
    public static class class_2251 {
    }
}
