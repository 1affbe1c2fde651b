// Stands in for Minecraft's ParticleEffect (Yarn particle.ParticleEffect, Mojang ParticleOptions).
package net.minecraft;

/**
 * No methods; the game's interface declares getType.
 */
public interface class_2394 {
}
