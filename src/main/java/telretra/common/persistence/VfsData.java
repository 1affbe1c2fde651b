package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;

/**
 * Sin contenido propio: solo se guarda la version de esquema.
 */
public record VfsData() {

    public static final int SCHEMA_VERSION = 1;

    public static final VfsData EMPTY = new VfsData();

    /**
     * The unit body reads and writes nothing, so only the version key is stored, and it is still
     * required on decode.
     */
    public static final MapCodec<VfsData> MAP_CODEC = Versioned.of(SCHEMA_VERSION, List.of(),
            MapCodec.unit(EMPTY));

    public static final Codec<VfsData> CODEC = MAP_CODEC.codec();

}
