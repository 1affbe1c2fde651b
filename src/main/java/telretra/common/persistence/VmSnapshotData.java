package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.ByteBuffer;

import telretra.content.runtime.AutomatonModel;
import telretra.lang.vm.Program;

/**
 * A saved execution unit: the bytecode format it was written under, its state, the ticks left
 * of the action it was in, and the seed its unit was created with.
 */
public record VmSnapshotData(int bytecodeFormat, ByteBuffer unit, int pendingTicks, long seed) {

    /** No saved unit. */
    public static final VmSnapshotData EMPTY = new VmSnapshotData(Program.FORMAT, ByteBuffer.allocate(0), 0, 0L);

    /** The fields inline in their owner's map; each absent one reads as in {@link #EMPTY}. */
    public static final MapCodec<VmSnapshotData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("bytecode_format", EMPTY.bytecodeFormat())
                    .forGetter(VmSnapshotData::bytecodeFormat),
            Codec.BYTE_BUFFER.optionalFieldOf("unit", EMPTY.unit()).forGetter(VmSnapshotData::unit),
            Codec.INT.optionalFieldOf("pending_ticks", 0).forGetter(VmSnapshotData::pendingTicks),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(VmSnapshotData::seed)
    ).apply(i, VmSnapshotData::new));

    /**
     * The largest state a unit with {@code ramBytes} of memory may save: its memory and the record
     * of which bytes are set, plus 2 MiB for the stacks and the console (a choice made here).
     */
    public static long maxBytes(long ramBytes) {
        return ramBytes + ramBytes / 8 + (2L << 20);
    }

    /** The state's bytes. */
    public byte[] unitBytes() {
        byte[] bytes = new byte[unit.remaining()];
        unit.duplicate().get(bytes);
        return bytes;
    }

    public VmSnapshotData withPendingTicks(int pendingTicks) {
        return new VmSnapshotData(bytecodeFormat, unit, pendingTicks, seed);
    }

    /** Whether the state is within what {@code hardware}'s memory allows. */
    public boolean fits(AutomatonModel.Hardware hardware) {
        return unit.remaining() <= maxBytes(hardware.ramBytes());
    }
}
