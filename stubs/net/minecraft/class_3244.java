// Stands in for Minecraft's ServerPlayNetworkHandler (Yarn server.network.ServerPlayNetworkHandler, Mojang ServerGamePacketListenerImpl).
package net.minecraft;

public class class_3244 {
    class_3244() {
    }
}
