// Stand-in for DataFixerUpper's com.mojang.serialization.PrimitiveCodec: a codec for one primitive value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** A codec that reads and writes a single primitive of a format. */
public interface PrimitiveCodec<A> extends Codec<A> {

    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        return ops.mergeToPrimitive(prefix, write(ops, input));
    }
}
