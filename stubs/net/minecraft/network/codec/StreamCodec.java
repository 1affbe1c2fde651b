// Stands in for Minecraft's StreamCodec (Mojang network.codec.StreamCodec): writes one value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {

    V decode(B buf);

    void encode(B buf, V value);

    /** The same codec, typed for a narrower buffer. */
    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }
}
