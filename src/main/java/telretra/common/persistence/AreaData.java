/*
 * Persists a Region as its min and max corners, each written by TelretraCodecs.BLOCK_POS as a
 * three-int list, inside a Versioned wrapper that adds schema_version and rejects any stored
 * version other than 1.
 */
package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import telretra.content.world.Region;

/**
 * Área guardada: las esquinas {@code min} y {@code max} de la región, con versión de esquema.
 */
public record AreaData(Region region) {

    /**
     * Versioned needs exactly SCHEMA_VERSION - 1 migration steps, so raising this to 2 means
     * adding one step to the empty list below.
     */
    public static final int SCHEMA_VERSION = 1;

    public static final MapCodec<AreaData> MAP_CODEC = Versioned.of(SCHEMA_VERSION, List.of(),
            RecordCodecBuilder.mapCodec(i -> i.group(
                    TelretraCodecs.BLOCK_POS.fieldOf("min").forGetter(v -> v.region().min()),
                    TelretraCodecs.BLOCK_POS.fieldOf("max").forGetter(v -> v.region().max())
            ).apply(i, (min, max) -> new AreaData(new Region(min, max)))));

    public static final Codec<AreaData> CODEC = MAP_CODEC.codec();

}
