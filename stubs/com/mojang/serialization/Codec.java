// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: two-way conversion between a type and any format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

/** Reads and writes values of type A in any {@link DynamicOps} format. */
public interface Codec<A> extends Encoder<A>, Decoder<A> {

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };

    PrimitiveCodec<Byte> BYTE = number(Number::byteValue);

    PrimitiveCodec<Integer> INT = number(Number::intValue);

    PrimitiveCodec<Long> LONG = number(Number::longValue);

    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T input) {
            return ops.getByteBuffer(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, ByteBuffer value) {
            return ops.createByteList(value);
        }
    };

    /** Any value, captured whole with its format; it is written back converted to the target format. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            // Merges through mergeToPrimitive whatever the value is; DataFixerUpper's PASSTHROUGH
            // writes nothing for an empty value and merges a map or list into a map or list prefix
            // instead.
            return ops.mergeToPrimitive(prefix, input.convert(ops).getValue());
        }
    };

    /** A number read in any numeric form, narrowed to N, and written as N. */
    private static <N extends Number> PrimitiveCodec<N> number(Function<Number, N> narrow) {
        return new PrimitiveCodec<>() {
            @Override
            public <T> DataResult<N> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(narrow);
            }

            @Override
            public <T> T write(DynamicOps<T> ops, N value) {
                // Writes through createNumeric for every number type; DataFixerUpper's INT, BYTE
                // and LONG write through createInt, createByte and createLong, which a format may
                // store differently from a plain number.
                return ops.createNumeric(value);
            }
        };
    }

    /** A codec from a separate encoder and decoder. */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }
        };
    }

    /** A map with keys of any string-backed codec; one bad key or value fails the whole map. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> each(map.entries().toList(), entry -> keyCodec
                        .parse(ops, entry.getFirst())
                        .flatMap(key -> valueCodec.parse(ops, entry.getSecond()).map(value -> Pair.of(key, value)))))
                        .map(entries -> {
                            Map<K, V> read = new LinkedHashMap<>();
                            entries.forEach(entry -> read.put(entry.getFirst(), entry.getSecond()));
                            return Pair.of(Collections.unmodifiableMap(read), ops.empty());
                        });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                return each(List.copyOf(input.entrySet()), entry -> keyCodec.encodeStart(ops, entry.getKey())
                        .flatMap(key -> valueCodec.encodeStart(ops, entry.getValue()).map(value -> Pair.of(key, value))))
                        .flatMap(entries -> ops.mergeToPrimitive(prefix, ops.createMap(entries.stream())));
            }
        };
    }

    /** Every value converted, in order, or the first failure. */
    private static <X, Y> DataResult<List<Y>> each(List<X> values, Function<X, DataResult<Y>> convert) {
        List<Y> converted = new ArrayList<>(values.size());
        for (X value : values) {
            DataResult<Y> one = convert.apply(value);
            if (one.error().isPresent()) {
                // Stops at the first failure and keeps only its message; DataFixerUpper's list and
                // map codecs read every element and return the ones that did decode as a partial
                // result.
                return DataResult.error(one.error().get().messageSupplier());
            }
            converted.add(one.getOrThrow());
        }
        return DataResult.success(converted);
    }

    /** A check that refuses numbers outside {@code min..max}, both included. */
    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(checkRange(min, max));
    }

    /** The value under a required key of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return codec.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "Field[" + name + "]";
            }
        };
    }

    /**
     * A key that may be absent. A value that is present but does not decode is an error, not an
     * empty result; an empty value writes nothing.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isEmpty() ? prefix : prefix.add(name, codec.encodeStart(ops, input.get()));
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + "]";
            }
        };
    }

    /** As {@link #optionalFieldOf(String)}, absent read as {@code defaultValue}, which is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list of {@code min} to {@code max} elements, checked both ways; one bad element fails the list. */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> codec = this;
        Function<Integer, DataResult<Integer>> size = n -> n >= min && n <= max ? DataResult.success(n)
                : DataResult.error(() -> "List of " + n + " elements, not " + min + " to " + max);
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).map(Stream::toList)
                        .flatMap(values -> size.apply(values.size())
                                .flatMap(n -> each(values, value -> codec.parse(ops, value))))
                        .map(read -> Pair.of(List.copyOf(read), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                return size.apply(input.size())
                        .flatMap(n -> each(input, value -> codec.encodeStart(ops, value)))
                        .flatMap(written -> ops.mergeToPrimitive(prefix, ops.createList(written.stream())));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Both directions may fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst())
                        .map(value -> Pair.of((S) value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(value -> codec.encode(value, ops, prefix));
            }
        };
    }

    /** A check run on both decode and encode. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }
}
