// Stand-in for DataFixerUpper's com.mojang.serialization.Encoder: writes a value into a format.
package com.mojang.serialization;

/** Writes values of type A into any format. */
public interface Encoder<A> {

    /** Writes {@code input} onto {@code prefix} (the format's empty value for a fresh encode). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
