package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Estado de una ejecucion: ticks transcurridos (nunca negativos) y las lineas de stdin.
 */
public record RunData(long ticks, List<String> stdin) {

    /** Tope de bytes UTF-8 por linea de stdin. */
    public static final int MAX_LINE_BYTES = 64 * 1024;

    /**
     * The codec rejects negative ticks, but the constructor clamps them to 0, so direct
     * construction never fails on them.
     */
    public static final Codec<RunData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.validate(Codec.checkRange(0L, Long.MAX_VALUE))
                    .fieldOf("ticks").forGetter(RunData::ticks),
            TelretraCodecs.utf8(MAX_LINE_BYTES).listOf()
                    .optionalFieldOf("stdin", List.of())
                    .forGetter(RunData::stdin)
    ).apply(i, RunData::new));

    public RunData {
        ticks = Math.max(0, ticks);
        // The list is copied and made unmodifiable; List.copyOf throws on a null element.
        stdin = List.copyOf(stdin);
    }
}
