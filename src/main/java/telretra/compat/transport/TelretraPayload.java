package telretra.compat.transport;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import telretra.common.net.PayloadType;

/**
 * Any Telretra payload on the loader's custom-payload channel: the value travels under its
 * {@link PayloadType}'s id and through that type's wire codec.
 */
public final class TelretraPayload implements CustomPacketPayload {

    private final PayloadType<?> payloadType;
    private final Object value;

    public TelretraPayload(PayloadType<?> payloadType, Object value) {
        this.payloadType = payloadType;
        this.value = value;
    }

    public Object value() {
        return value;
    }

    @Override
    public Type<TelretraPayload> type() {
        // The channel comes from the stored type, not from the value.
        return typeOf(payloadType);
    }

    /** The channel of a payload type; equal on every call, since a Type is equal by id. */
    public static Type<TelretraPayload> typeOf(PayloadType<?> type) {
        return new Type<>(type.id());
    }

    /** Writes the value with the type's codec and reads it back into a payload of the same type. */
    public static StreamCodec<ByteBuf, TelretraPayload> codecOf(PayloadType<?> type) {
        return new StreamCodec<>() {
            @Override
            public TelretraPayload decode(ByteBuf buf) {
                // Every decoded payload gets this codec's type, so each codec must be registered
                // under the channel of that same type.
                return new TelretraPayload(type, type.decode(buf));
            }

            @Override
            public void encode(ByteBuf buf, TelretraPayload payload) {
                // This uses the codec's type, not payload.payloadType, so the value must be one
                // that this type encodes.
                type.encodeAny(buf, payload.value);
            }
        };
    }
}
