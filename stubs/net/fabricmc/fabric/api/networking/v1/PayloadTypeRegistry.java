// Stands in for Fabric API's PayloadTypeRegistry: the codec of each custom payload channel, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_2960;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {

    private static final PayloadTypeRegistry<ByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(Loopback.SERVERBOUND);
    private static final PayloadTypeRegistry<ByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(Loopback.CLIENTBOUND);

    private final Map<class_2960, StreamCodec<? super B, ?>> codecs;

    private PayloadTypeRegistry(Map<class_2960, StreamCodec<? super B, ?>> codecs) {
        this.codecs = codecs;
    }

    /**
     * Hands out a ByteBuf registry, which takes only codecs that need no registry access, unlike
     * Fabric API, whose play registries take RegistryFriendlyByteBuf codecs.
     */
    public static PayloadTypeRegistry<ByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<ByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /** A channel takes one codec; registering it again fails. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered!");
        }
    }
}
