// Stand-in for DataFixerUpper's com.mojang.serialization.Dynamic: a value together with its format.
package com.mojang.serialization;

import java.util.Objects;

/** A value of any format, kept with the ops that read it. */
public final class Dynamic<T> {

    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        // Null stays null here; DataFixerUpper's Dynamic stores ops.empty() instead.
        this.value = value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The same data in the format of {@code outOps}. */
    @SuppressWarnings("unchecked")
    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        if (Objects.equals(ops, outOps)) {
            return (Dynamic<U>) this;
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dynamic<?> that && ops.equals(that.ops) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
