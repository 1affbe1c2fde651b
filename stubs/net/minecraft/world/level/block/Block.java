// Stands in for Minecraft's Block (Mojang name); only its update flag is named here.
package net.minecraft.world.level.block;

public final class Block {
    /** Block update flag: send the change to the clients. */
    public static final int UPDATE_CLIENTS = 2;

    private Block() {
    }
}
