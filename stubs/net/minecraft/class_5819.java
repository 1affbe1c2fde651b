// Stands in for Minecraft's Random (Yarn util.math.random.Random, Mojang RandomSource).
package net.minecraft;

public interface class_5819 {
}
