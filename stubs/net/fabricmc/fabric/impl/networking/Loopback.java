// Stands in for Fabric's networking internals and the connection between an integrated server and its own client:
// payloads cross it through their registered codecs, synchronously.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

public final class Loopback {

    /** Codecs by channel, one table a direction. */
    public static final Map<class_2960, StreamCodec<? super ByteBuf, ?>> SERVERBOUND = new ConcurrentHashMap<>();
    public static final Map<class_2960, StreamCodec<? super ByteBuf, ?>> CLIENTBOUND = new ConcurrentHashMap<>();

    /** Receivers by channel: on the server they take the sending player, on the client the client. */
    public static final Map<class_2960, BiConsumer<class_3222, CustomPacketPayload>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    public static final Map<class_2960, BiConsumer<Object, CustomPacketPayload>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();

    private static @Nullable class_3222 player;
    private static @Nullable Object client;

    private Loopback() {
    }

    /** Joins the client to the server player it plays as; the host calls this when the player joins. */
    public static void connect(class_3222 serverPlayer, Object gameClient) {
        player = serverPlayer;
        client = gameClient;
    }

    public static void disconnect() {
        player = null;
        client = null;
    }

    public static @Nullable class_3222 player() {
        return player;
    }

    /** Client to server: the connected player's server receiver gets the payload as read back from its bytes. */
    public static void toServer(CustomPacketPayload payload) {
        class_3222 sender = player;
        if (sender == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        CustomPacketPayload read = cross(SERVERBOUND, payload);
        BiConsumer<class_3222, CustomPacketPayload> receiver = SERVER_RECEIVERS.get(read.type().id());
        if (receiver != null) {
            // Runs at once on the sending thread; Fabric API hands receivers to the server thread.
            receiver.accept(sender, read);
        }
    }

    /** Server to client: always encoded; delivered when the player is the connected one and the client listens. */
    public static void toClient(class_3222 target, CustomPacketPayload payload) {
        CustomPacketPayload read = cross(CLIENTBOUND, payload);
        Object receiving = client;
        BiConsumer<Object, CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(read.type().id());
        if (target == player && receiving != null && receiver != null) {
            receiver.accept(receiving, read);
        }
    }

    /** Server to client, a game packet: the client handles it when the player is the connected one. */
    public static void toClient(class_3222 target, Consumer<Object> handle) {
        Object receiving = client;
        if (target == player && receiving != null) {
            handle.accept(receiving);
        }
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload cross(Map<class_2960, StreamCodec<? super ByteBuf, ?>> codecs,
                                             CustomPacketPayload payload) {
        class_2960 id = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered in this direction");
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            codec.encode(buf, payload);
            CustomPacketPayload read = codec.decode(buf);
            if (buf.isReadable()) {
                throw new DecoderException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            return read;
        } finally {
            buf.release();
        }
    }
}
