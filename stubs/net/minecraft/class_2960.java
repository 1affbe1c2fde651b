// Stands in for Minecraft's Identifier (Yarn util.Identifier, Mojang ResourceLocation/Identifier).
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    @Override
    public int compareTo(class_2960 other) {
        return 0;
    }
}
