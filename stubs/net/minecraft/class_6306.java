// Stands in for Minecraft's TestServer (Yarn test.TestServer, Mojang GameTestServer).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_6306 extends MinecraftServer {
}
