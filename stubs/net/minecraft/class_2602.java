// Stands in for Minecraft's ClientPlayPacketListener (Yarn network.listener.ClientPlayPacketListener, Mojang ClientGamePacketListener).
package net.minecraft;

public interface class_2602 {
}
