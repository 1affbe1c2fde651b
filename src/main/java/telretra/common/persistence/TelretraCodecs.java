/*
 * Gathers DFU codecs shared by the persistence records. String-backed codecs (content ids, UUID
 * text, enum names) turn parse exceptions or misses into DataResult errors. Hardware RAM is stored
 * in KiB but held in bytes: 4 decodes to 4096, and 4100 bytes fails to encode because it is not a
 * multiple of 1024. UUID_INTS splits the two 64-bit halves into four ints and masks each low word
 * with 0xFFFFFFFFL on decode, so its sign does not spill into the high word. The pinned and utf8
 * factories build a defaulted field and a byte-capped text codec.
 */
package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import telretra.content.ContentId;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.CpuTier;
import telretra.content.runtime.RamTier;
import telretra.content.world.BlockPos;

/**
 * Codecs DFU compartidos.
 */
public final class TelretraCodecs {

    /**
     * ContentId.parse throws IllegalArgumentException on bad text. It is caught here so the
     * failure surfaces as a decode error carrying the exception's message.
     */
    public static final Codec<ContentId> CONTENT_ID = Codec.STRING.comapFlatMap(raw -> {
        try {
            return com.mojang.serialization.DataResult.success(ContentId.parse(raw));
        } catch (IllegalArgumentException e) {
            return com.mojang.serialization.DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }, ContentId::toString);

    /** RAM guardada en KiB, de 1 al tamano del nivel mas alto; en memoria va en bytes. */
    private static final Codec<Long> RAM_KIB = Codec.LONG.flatXmap(kib ->
                    kib >= 1 && kib <= RamTier.T5.bytes() / 1024L
                            ? com.mojang.serialization.DataResult.success(kib * 1024L)
                            : com.mojang.serialization.DataResult.error(
                            () -> "ram_kib " + kib + " is not 1 to 16384"),
            bytes -> bytes % 1024 == 0
                    ? com.mojang.serialization.DataResult.success(bytes / 1024L)
                    : com.mojang.serialization.DataResult.error(
                    () -> "RAM size " + bytes + " is not a whole number of KiB"));

    /** Hardware del automata: nivel de CPU, RAM, sensores, antena y velocidad. */
    public static final Codec<AutomatonModel.Hardware> HARDWARE = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, CpuTier.values().length).fieldOf("cpu_tier")
                    .forGetter(v -> v.cpu().level()),
            RAM_KIB.fieldOf("ram_kib").forGetter(AutomatonModel.Hardware::ramBytes),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("sensor_radius")
                    .forGetter(AutomatonModel.Hardware::sensorRadius),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("antenna_range")
                    .forGetter(AutomatonModel.Hardware::antennaRange),
            Codec.intRange(1, AutomatonModel.Hardware.SPEED_PERCENT.size())
                    .optionalFieldOf("speed_tier", 1)
                    .forGetter(AutomatonModel.Hardware::speedTier)
    ).apply(i, (cpu, ramBytes, sensor, antenna, speed) -> new AutomatonModel.Hardware(
            CpuTier.of(cpu), ramBytes, sensor, antenna, speed)));

    /**
     * listOf(3, 3) rejects [1,2] or [1,2,3,4] before xmap runs, so get(0) through get(2) always
     * exist. Positions encode as [x, y, z].
     */
    public static final Codec<BlockPos> BLOCK_POS = Codec.INT.listOf(3, 3).xmap(
            xyz -> new BlockPos(xyz.get(0), xyz.get(1), xyz.get(2)),
            pos -> List.of(pos.x(), pos.y(), pos.z()));

    /** UUID en su forma de texto; un texto que no es UUID da error de decodificacion. */
    public static final Codec<UUID> UUID_STRING = Codec.STRING.comapFlatMap(raw -> {
        try {
            // UUID.fromString throws IllegalArgumentException for malformed text, which is mapped
            // to a "Not a UUID" error naming the raw input.
            return DataResult.success(UUID.fromString(raw));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a UUID: " + raw);
        }
    }, UUID::toString);

    /** UUID como 4 enteros, de los bits altos a los bajos; otra longitud es error. */
    public static final Codec<UUID> UUID_INTS = Codec.INT.listOf(4, 4).xmap(
            ints -> new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                    (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL),
            uuid -> List.of((int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
                    (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));

    private TelretraCodecs() {
    }

    /**
     * Campo opcional: si falta al decodificar se usa {@code fallback}; al codificar siempre se
     * escribe.
     */
    public static <T> MapCodec<T> pinned(Codec<T> codec, String name, T fallback) {
        // On decode, a missing key yields fallback; on encode, Optional.of makes the field always
        // written, even when the value equals fallback.
        return codec.optionalFieldOf(name).xmap(saved -> saved.orElse(fallback), Optional::of);
    }

    /** Texto UTF-8 de como maximo {@code maxBytes} bytes. */
    public static Codec<String> utf8(int maxBytes) {
        return Codec.BYTE_BUFFER.comapFlatMap(buffer -> {
            // The size is read before decoding, so the cap applies to encoded bytes rather than
            // characters: with maxBytes 4, "ééé" is 6 bytes and fails although it has 3 chars.
            int size = buffer.remaining();
            return size <= maxBytes
                    ? com.mojang.serialization.DataResult.success(
                    StandardCharsets.UTF_8.decode(buffer).toString())
                    : com.mojang.serialization.DataResult.error(
                    () -> "Text of " + size + " bytes exceeds " + maxBytes);
        }, text -> java.nio.ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Enum por su nombre. */
    public static <E extends Enum<E>> Codec<E> enumByName(Class<E> type) {
        // A linear scan over the constants compares name() exactly, so matching is case-sensitive:
        // "north" does not decode to a constant named NORTH.
        return Codec.STRING.comapFlatMap(name -> {
            for (E value : type.getEnumConstants()) {
                if (value.name().equals(name)) {
                    return com.mojang.serialization.DataResult.success(value);
                }
            }
            // Reached only when no constant matched; the message carries the enum's simple class
            // name and the unmatched text.
            return com.mojang.serialization.DataResult.error(
                    () -> "Unknown " + type.getSimpleName() + " " + name);
        }, Enum::name);
    }

}
