// Stands in for Minecraft's DefaultParticleType (Yarn particle.SimpleParticleType, Mojang SimpleParticleType).
package net.minecraft;

public class class_2400 implements class_2394 {
}
