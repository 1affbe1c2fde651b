// Stands in for Minecraft's CustomPacketPayload (Mojang network.protocol.common.custom): a mod packet named by its type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.class_2960;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** A payload's channel; equal when the ids are. The id is the intermediary identifier the callers hold. */
    record Type<T extends CustomPacketPayload>(class_2960 id) {
    }
}
