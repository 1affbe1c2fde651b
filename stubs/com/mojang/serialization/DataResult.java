// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of a decode or encode: a {@link Success} with its value or an {@link Error} with its message. */
public sealed interface DataResult<R> {

    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    /** The message is built only when it is read. */
    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    /** The value, empty on an error. */
    Optional<R> result();

    /** The error, empty on a success. */
    Optional<Error<R>> error();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    /** The value; an error throws {@link IllegalStateException} with its message. */
    R getOrThrow();

    record Success<R>(R value) implements DataResult<R> {

        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public R getOrThrow() {
            return value;
        }
    }

    /**
     * This Error holds only its message; DataFixerUpper's Error also carries a partial result and
     * a lifecycle, which map keeps and passes on.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {

        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier);
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return new Error<>(messageSupplier);
        }

        @Override
        public R getOrThrow() {
            throw new IllegalStateException(message());
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
