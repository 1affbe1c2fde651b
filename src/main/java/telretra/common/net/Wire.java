package telretra.common.net;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.class_2338;

/**
 * Telretra's own wire primitives. Anything that needs a String, Map, list, byte array or similar value
 * on the wire borrows from here, never the Minecraft buffer's static helpers.
 *
 * <p>Every width that leaves the process is declared, not inferred from a field type, so the
 * contract is the line of code.
 *
 * <p>Encode bounds fail loud, checked before the value's bytes are written.
 */
public final class Wire {

    /** Default character cap for {@link #STRING}. */
    public static final int MAX_STRING = 32767;

    /** No cap. For sizes a length prefix already bounds the buffer against, or the caller knows are sane. */
    public static final int UNBOUNDED = Integer.MAX_VALUE;

    /**
     * Writes one value's bytes. The writers here check their bounds first, so a rejected value
     * puts nothing on the buffer.
     */
    @FunctionalInterface
    public interface Writer<T> {
        void write(ByteBuf buf, T value);
    }

    /**
     * Reads one value and moves the reader index past it. The readers here throw DecoderException
     * on a bad length or id.
     */
    @FunctionalInterface
    public interface Reader<T> {
        T read(ByteBuf buf);
    }

    /** A split read/write wire contract for one value. */
    public record Codec<T>(Writer<T> writer, Reader<T> reader) {
        public void write(ByteBuf buf, T value) {
            writer.write(buf, value);
        }

        public T read(ByteBuf buf) {
            return reader.read(buf);
        }
    }

    // --- integers ---------------------------------------------------------

    public static final Codec<Integer> VAR_INT = new Codec<>(Wire::writeVarInt, Wire::readVarInt);

    public static final Codec<Long> VAR_LONG = new Codec<>(Wire::writeVarLong, Wire::readVarLong);

    // --- scalars ----------------------------------------------------------

    public static final Codec<Boolean> BOOL = new Codec<>(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /**
     * A VarInt byte length, then the UTF-8 bytes. The cap is in characters, and UTF-8 is at most
     * three bytes a character, so the byte ceiling is {@code max * 3}.
     */
    public static final Codec<String> STRING = string(MAX_STRING);

    /** A position is one packed long on the wire. */
    public static final Codec<class_2338> BLOCK_POS =
            new Codec<>((b, pos) -> b.writeLong(pos.method_10063()), b -> class_2338.method_10092(b.readLong()));

    private Wire() {}

    // --- integers ---------------------------------------------------------

    /** Seven bits a byte, low group first, high bit set while more bytes follow. */
    public static void writeVarInt(ByteBuf buf, int value) {
        // Example: 300 goes out as 0xAC 0x02. That is the low seven bits, 0x2C, with the
        // continuation bit set, and then 2.
        int out = value;
        while ((out & ~0x7F) != 0) {
            buf.writeByte((out & 0x7F) | 0x80);
            // The unsigned shift drives a negative value to zero, so any negative int takes the
            // full five bytes.
            out >>>= 7;
        }
        buf.writeByte(out);
    }

    /**
     * Takes at most five bytes. A sixth byte is consumed and then rejected. Running out of
     * readable bytes mid-value throws from readByte.
     */
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int size = 0;
        int read;
        do {
            read = buf.readByte();
            // The mask drops both the continuation bit and the sign extension that readByte gives
            // bytes of 0x80 and above.
            value |= (read & 0x7F) << (size++ * 7);
            if (size > 5) {
                throw new DecoderException("VarInt too big");
            }
        } while ((read & 0x80) == 0x80);
        // A five-byte value can set the sign bit, so a caller that needs a count must reject
        // negatives itself.
        return value;
    }

    /**
     * Same layout as writeVarInt. A negative long takes all ten bytes.
     */
    public static void writeVarLong(ByteBuf buf, long value) {
        long out = value;
        while ((out & ~0x7FL) != 0L) {
            buf.writeByte((int) (out & 0x7F) | 0x80);
            out >>>= 7;
        }
        buf.writeByte((int) out);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int size = 0;
        int read;
        do {
            read = buf.readByte();
            // The cast to long must come before the shift. An int shift by 35 or more would wrap
            // the shift distance and misplace the bits.
            value |= (long) (read & 0x7F) << (size++ * 7);
            if (size > 10) {
                throw new DecoderException("VarLong too big");
            }
        } while ((read & 0x80) == 0x80);
        return value;
    }

    // --- String -----------------------------------------------------------

    public static Codec<String> string(int maxChars) {
        // For MAX_STRING this is 32767 * 3 = 98301 bytes.
        int maxBytes = maxChars * 3;
        return new Codec<>(
                (buf, value) -> {
                    // length() counts UTF-16 units. A surrogate pair is two units and four UTF-8
                    // bytes, so three bytes a unit still bounds the encoding. This test runs first
                    // because it needs no encoding.
                    if (value.length() > maxChars) {
                        throw new EncoderException(
                                "String too big (was " + value.length() + " characters, max " + maxChars + ")");
                    }
                    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                    if (bytes.length > maxBytes) {
                        throw new EncoderException(
                                "String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
                    }
                    writeVarInt(buf, bytes.length);
                    buf.writeBytes(bytes);
                },
                buf -> {
                    int byteLength = readVarInt(buf);
                    if (byteLength > maxBytes) {
                        throw new DecoderException("The received encoded string buffer length is longer than maximum"
                                + " allowed (" + byteLength + " > " + maxBytes + ")");
                    }
                    // A five-byte VarInt can decode negative, which the upper-bound test above
                    // lets through.
                    if (byteLength < 0) {
                        throw new DecoderException("Bad string length " + byteLength);
                    }
                    // A length past the readable bytes fails before anything is decoded.
                    if (byteLength > buf.readableBytes()) {
                        throw new DecoderException("Bad string length " + byteLength);
                    }
                    // toString reads at the reader index without moving it, hence the skipBytes
                    // after it.
                    String value = buf.toString(buf.readerIndex(), byteLength, StandardCharsets.UTF_8);
                    buf.skipBytes(byteLength);
                    // The character count is only known after decoding. By the time this throws,
                    // the bytes are already skipped.
                    if (value.length() > maxChars) {
                        throw new DecoderException("The received string length is longer than maximum allowed ("
                                + value.length() + " > " + maxChars + ")");
                    }
                    return value;
                });
    }

    // --- byte array -------------------------------------------------------

    /** A VarInt length, then that many bytes, validated before use. */
    public static Codec<byte[]> bytes(int max) {
        return new Codec<>(
                (buf, value) -> {
                    if (value.length > max) {
                        throw new EncoderException(
                                "ByteArray with size " + value.length + " is bigger than allowed " + max);
                    }
                    writeVarInt(buf, value.length);
                    buf.writeBytes(value);
                },
                buf -> {
                    int length = readVarInt(buf);
                    // The readable-bytes test comes before allocation, so a prefix that overstates
                    // the payload never allocates an array for bytes that are not there.
                    if (length < 0 || length > max || length > buf.readableBytes()) {
                        throw new DecoderException("ByteArray with size " + length + " is not allowed (max " + max + ")");
                    }
                    byte[] value = new byte[length];
                    buf.readBytes(value);
                    return value;
                });
    }

    // --- collections ------------------------------------------------------

    /** A VarInt length, then the elements in order. */
    public static <T> Codec<List<T>> list(Codec<T> element, int max) {
        return new Codec<>(
                (buf, values) -> {
                    checkSize(values.size(), max);
                    writeVarInt(buf, values.size());
                    for (T value : values) {
                        element.write(buf, value);
                    }
                },
                buf -> {
                    int size = readSize(buf, max);
                    // Preallocation is capped at 65536 entries. A large declared count costs
                    // nothing up front, and the list grows only as elements actually decode.
                    List<T> values = new ArrayList<>(Math.min(size, 1 << 16));
                    for (int index = 0; index < size; index++) {
                        values.add(element.read(buf));
                    }
                    return values;
                });
    }

    /** A VarInt size, then key/value pairs; reads back into a sorted map. */
    public static <K extends Comparable<K>, V> Codec<Map<K, V>> map(Codec<K> key, Codec<V> value, int max) {
        return new Codec<>(
                (buf, entries) -> {
                    checkSize(entries.size(), max);
                    writeVarInt(buf, entries.size());
                    entries.forEach((entryKey, entryValue) -> {
                        key.write(buf, entryKey);
                        value.write(buf, entryValue);
                    });
                },
                buf -> {
                    int size = readSize(buf, max);
                    // Reads always come back as a TreeMap sorted by the keys' compareTo, whatever
                    // map type was written. A repeated key keeps its later value, so the result
                    // can hold fewer entries than the declared size.
                    Map<K, V> entries = new TreeMap<>();
                    for (int index = 0; index < size; index++) {
                        // The key is read before its value, matching the write order.
                        K entryKey = key.read(buf);
                        entries.put(entryKey, value.read(buf));
                    }
                    return entries;
                });
    }

    // --- optional / enum --------------------------------------------------

    /** A presence boolean, then the value when present. */
    public static <T> Codec<Optional<T>> optional(Codec<T> value) {
        return new Codec<>(
                (buf, optional) -> {
                    // One boolean byte. An empty Optional writes nothing after it.
                    buf.writeBoolean(optional.isPresent());
                    optional.ifPresent(present -> value.write(buf, present));
                },
                buf -> buf.readBoolean() ? Optional.of(value.read(buf)) : Optional.empty());
    }

    /**
     * The ordinal as a VarInt. A declaration order is therefore wire format, exactly as it is the
     * moment anything sends one by ordinal.
     */
    public static <E extends Enum<E>> Codec<E> enumeration(Class<E> type) {
        // The array is captured once. Reordering, inserting or removing constants changes what
        // every existing id decodes to.
        E[] constants = type.getEnumConstants();
        return new Codec<>(
                (buf, value) -> writeVarInt(buf, value.ordinal()),
                buf -> {
                    int id = readVarInt(buf);
                    // This also rejects a negative id from a five-byte VarInt.
                    if (id < 0 || id >= constants.length) {
                        throw new DecoderException("Unknown " + type.getSimpleName() + " " + id);
                    }
                    return constants[id];
                });
    }

    /**
     * A codec that writes and reads nothing off the wire and yields the one fixed value. A payload
     * with no fields still takes a codec.
     */
    public static <T> Codec<T> unit(T value) {
        // The writer ignores its argument, and every read returns this same instance.
        return new Codec<>((buf, ignored) -> {}, buf -> value);
    }

    private static void checkSize(int size, int max) {
        if (size > max) {
            throw new EncoderException(size + " elements exceeded max size of: " + max);
        }
    }

    private static int readSize(ByteBuf buf, int max) {
        int size = readVarInt(buf);
        // The negative test catches five-byte VarInts that decode below zero.
        if (size < 0 || size > max) {
            throw new DecoderException(size + " elements exceeded max size of: " + max);
        }
        return size;
    }
}
