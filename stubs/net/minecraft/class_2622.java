// Stands in for Minecraft's BlockEntityUpdateS2CPacket (Yarn network.packet.s2c.play.BlockEntityUpdateS2CPacket, Mojang ClientboundBlockEntityDataPacket).
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
}
