// Stands in for Minecraft's ServerChunkManager (Yarn server.world.ServerChunkManager, Mojang ServerChunkCache).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_3215 {
    private final class_3218 world;
    private final class_2794 generator = new class_2794();

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** The loaded column; every column is loaded in the stand-in. */
    public @Nullable class_2818 method_21730(int chunkX, int chunkZ) {
        return this.world.method_8497(chunkX, chunkZ);
    }

    public class_2794 method_12129() {
        return this.generator;
    }
}
