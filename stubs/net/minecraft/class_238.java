// Stands in for Minecraft's Box (Yarn util.math.Box, Mojang AABB).
package net.minecraft;

public class class_238 {
}
