// Stands in for Minecraft's ClientboundBlockEntityDataPacket (Mojang name; intermediary class_2622).
package net.minecraft.network.protocol.game;

import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The update of a block entity; nothing is sent in the stand-in. */
public final class ClientboundBlockEntityDataPacket implements class_2596<class_2602> {
    private ClientboundBlockEntityDataPacket() {
    }

    /**
     * Ignores the block entity; Minecraft's packet carries its position, type and update tag.
     */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket();
    }
}
