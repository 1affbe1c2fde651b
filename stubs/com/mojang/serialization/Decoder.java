// Stand-in for DataFixerUpper's com.mojang.serialization.Decoder: reads a value from a format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Reads values of type A from any format. */
public interface Decoder<A> {

    /** The value and what is left of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }
}
