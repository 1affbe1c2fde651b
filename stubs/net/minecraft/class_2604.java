// Stands in for Minecraft's EntitySpawnS2CPacket (Yarn network.packet.s2c.play.EntitySpawnS2CPacket, Mojang ClientboundAddEntityPacket).
package net.minecraft;

public class class_2604 implements class_2596<class_2602> {
    private final class_1297 entity;

    public class_2604(class_1297 entity) {
        this.entity = entity;
    }
}
