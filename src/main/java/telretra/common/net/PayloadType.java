package telretra.common.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;

/// One packet type: its id, its wire codec, and its server-bound handler when it has one.
///
/// A type with a handler travels player->server; one without travels server->client.
public final class PayloadType<T> {

    @FunctionalInterface
    public interface ServerHandler<T> { void handle(class_3222 player, T payload); }

    private final class_2960 id;
    private final Class<T> kind;
    private final Wire.Codec<T> codec;
    /**
     * Kept so callers have a value of this type without decoding one.
     */
    private final T sample;
    private final @Nullable ServerHandler<T> handler;

    private PayloadType(String name, Class<T> kind, Wire.Codec<T> codec, T sample,
                        @Nullable ServerHandler<T> handler) {
        this.id = TelretraMod.id(name);
        this.kind = kind;
        this.codec = codec;
        this.sample = sample;
        this.handler = handler;
    }

    /// A player->server packet, dispatched to the given handler.
    public static <T> PayloadType<T> toServer(String name, Class<T> kind, Wire.Codec<T> codec,
                                              T sample, ServerHandler<T> handler) {
        return new PayloadType<>(name, kind, codec, sample, handler);
    }

    /// A server->client packet: never dispatched on the server.
    public static <T> PayloadType<T> toClient(String name, Class<T> kind, Wire.Codec<T> codec, T sample) {
        return new PayloadType<>(name, kind, codec, sample, null);
    }

    public class_2960 id() { return id; }

    /**
     * A handler decides the direction. A type built by toServer is server-bound, and one built by
     * toClient is not.
     */
    public boolean toServer() { return handler != null; }

    public Class<T> kind() { return kind; }

    /// A representative value of this type.
    public T sample() { return sample; }

    public void encode(ByteBuf buf, T payload) { codec.write(buf, payload); }

    public T decode(ByteBuf buf) { return codec.read(buf); }

    /// Encodes a payload given as Object, cast to this type first.
    public void encodeAny(ByteBuf buf, Object payload) { encode(buf, kind.cast(payload)); }

    /// Dispatches a decoded payload to this type's handler.
    public void handle(class_3222 player, Object payload) {
        // Client-bound types have no handler, so routing one here is an error and not a silent
        // drop.
        if (handler == null) {
            throw new IllegalStateException(id + " is a clientbound payload");
        }
        // The cast fails with ClassCastException when the decoded object is not of this type's
        // class.
        handler.handle(player, kind.cast(payload));
    }
}
