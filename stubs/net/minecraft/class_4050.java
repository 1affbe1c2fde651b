// Stands in for Minecraft's EntityPose (Yarn entity.EntityPose, Mojang Pose).
package net.minecraft;

/**
 * The real pose enum has more constants.
 */
public enum class_4050 {
    field_18076;
}
