// Stands in for Minecraft's WorldChunk (Yarn world.chunk.WorldChunk, Mojang LevelChunk).
package net.minecraft;

import java.util.Map;

public class class_2818 {
    private final class_1937 world;
    private final int chunkX;
    private final int chunkZ;

    class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** The block entities inside this column. */
    public Map<class_2338, class_2586> method_12214() {
        return this.world.blockEntitiesIn(this.chunkX, this.chunkZ);
    }

    /** The y of the column's highest non-air block (bottom − 1 when empty); the stand-in has no fluids. */
    public int method_12005(class_2902.class_2903 type, int localX, int localZ) {
        return this.world.topY((this.chunkX << 4) + localX, (this.chunkZ << 4) + localZ);
    }
}
