// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: reading and building one data format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * One data format (JSON, NBT, ...) as seen by the codecs: primitives, lists and string-keyed maps.
 * A format implements the abstract members; the defaults build the rest from them.
 */
public interface DynamicOps<T> {

    /** The value that stands for "nothing", also the prefix of a fresh encode. */
    T empty();

    /** A number of the boxed type given (Byte, Integer, Long, ...). */
    T createNumeric(Number number);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    /** A map from its entries; the keys are strings of this format. */
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<MapLike<T>> getMap(T input);

    /** A whole value written onto {@code prefix}: only an empty prefix takes it. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!prefix.equals(empty())) {
            return DataResult.error(() -> "Cannot add " + value + " to " + prefix);
        }
        return DataResult.success(value);
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    /** A format without booleans stores them as the byte 1 or 0. */
    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    /** Bytes as a list of byte numbers, for formats without a byte array. */
    default T createByteList(ByteBuffer bytes) {
        ByteBuffer copy = bytes.duplicate();
        return createList(IntStream.range(copy.position(), copy.limit()).mapToObj(i -> createByte(copy.get(i))));
    }

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> values = stream.toList();
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                DataResult<Number> number = getNumberValue(values.get(i));
                if (number.result().isEmpty()) {
                    return DataResult.error(() -> "Not a byte list: " + input);
                }
                bytes[i] = number.getOrThrow().byteValue();
            }
            return DataResult.success(ByteBuffer.wrap(bytes));
        });
    }

    /**
     * The same data in another format: maps and lists entry by entry, then numbers, booleans and
     * strings; anything else becomes the other format's empty value.
     */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // DataFixerUpper leaves convertTo to each format. This default tries map, list, number,
        // boolean and string in turn, so anything that reads as a number is copied as a number,
        // never as a boolean, and anything else becomes empty.
        if (getMap(input).result().isPresent()) {
            List<Pair<U, U>> entries = new ArrayList<>();
            getMap(input).getOrThrow().entries().forEach(entry -> entries.add(
                    Pair.of(convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond()))));
            return outOps.createMap(entries.stream());
        }
        if (getStream(input).result().isPresent()) {
            List<U> values = getStream(input).getOrThrow().map(value -> convertTo(outOps, value)).toList();
            return outOps.createList(values.stream());
        }
        if (getNumberValue(input).result().isPresent()) {
            return outOps.createNumeric(getNumberValue(input).getOrThrow());
        }
        if (getBooleanValue(input).result().isPresent()) {
            return outOps.createBoolean(getBooleanValue(input).getOrThrow());
        }
        if (getStringValue(input).result().isPresent()) {
            return outOps.createString(getStringValue(input).getOrThrow());
        }
        return outOps.empty();
    }
}
