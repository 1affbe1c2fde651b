// Stands in for Minecraft's BlockEntityUpdateS2CPacket (Yarn network.packet.s2c.play.BlockEntityUpdateS2CPacket, Mojang ClientboundBlockEntityDataPacket).
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    /** The update of a block entity: its position and its initial chunk data. Nothing is sent. */
    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.method_11016(), blockEntity.method_16887());
    }
}
