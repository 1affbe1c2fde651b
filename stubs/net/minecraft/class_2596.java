// Stands in for Minecraft's Packet (Yarn network.packet.Packet, Mojang Packet).
package net.minecraft;

public interface class_2596<T> {
}
