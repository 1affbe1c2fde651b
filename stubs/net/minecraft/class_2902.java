// Stands in for Minecraft's Heightmap (Yarn world.Heightmap, Mojang Heightmap).
package net.minecraft;

public class class_2902 {
    // Stands in for Heightmap.Type (Mojang Heightmap.Types).
    public enum class_2903 {
        field_13202, field_13200, field_13197;
    }
}
