// Stands in for Minecraft's ServerPlayNetworkHandler (Yarn server.network.ServerPlayNetworkHandler, Mojang ServerGamePacketListenerImpl).
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    class_3244(class_3222 player) {
        this.player = player;
    }

    /** The connected player (Mojang name, as Fabric's connection events hand the handler on). */
    public class_3222 getPlayer() {
        return this.player;
    }
}
