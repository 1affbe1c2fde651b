// Stands in for Minecraft's Vec3d (Yarn util.math.Vec3d, Mojang Vec3).
package net.minecraft;

public class class_243 {
}
