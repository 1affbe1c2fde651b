// Stands in for Minecraft's TestServer (Yarn test.TestServer, Mojang GameTestServer).
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_6306 extends MinecraftServer {
    /** A dedicated game-test server on {@code worldDir}. */
    public class_6306(Path worldDir) {
        super(worldDir, null);
    }
}
