// Stands in for Minecraft's ClientPlayNetworkHandler (Yarn client.network.ClientPlayNetworkHandler, Mojang
// ClientPacketListener).
package net.minecraft;

public class class_634 {
    private final class_632 advancements = new class_632();

    public class_632 method_2869() {
        return this.advancements;
    }
}
