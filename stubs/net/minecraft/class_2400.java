// Stands in for Minecraft's DefaultParticleType (Yarn particle.DefaultParticleType / SimpleParticleType, Mojang SimpleParticleType).
package net.minecraft;

public class class_2400 implements class_2394 {
    private final String name;

    class_2400(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
