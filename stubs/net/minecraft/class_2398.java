// Stands in for Minecraft's ParticleTypes (Yarn particle.ParticleTypes, Mojang ParticleTypes).
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }
}
