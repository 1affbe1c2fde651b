package telretra.content.world;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import telretra.content.ContentId;

/**
 * A block: its id and the properties that differ from the block's defaults,
 * kept sorted so equal states compare equal.
 */
public record BlockState(ContentId id, Map<String, String> properties) {

    public static final BlockState AIR = new BlockState(new ContentId("minecraft", "air"));

    public BlockState {
        // The TreeMap fixes the key order, so equal states iterate and print alike; the wrapper
        // makes the record's map read-only.
        properties = Collections.unmodifiableMap(new TreeMap<>(properties));
    }

    /** The block with all its defaults. */
    public BlockState(ContentId id) {
        this(id, Map.of());
    }

    public boolean isAir() {
        // Equality with AIR, so an air id that carries any property does not count as air.
        return equals(AIR);
    }
}
