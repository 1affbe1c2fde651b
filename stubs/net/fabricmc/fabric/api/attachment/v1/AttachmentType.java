// Stands in for Fabric API's AttachmentType: one kind of data attached to entities.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2509;

import org.jspecify.annotations.Nullable;

/** Entities hold the values ({@code getAttached}/{@code setAttached}); persistent ones save under their id. */
public final class AttachmentType<A> {
    private final String id;
    private final @Nullable Codec<A> codec;

    AttachmentType(String id, @Nullable Codec<A> codec) {
        this.id = id;
        this.codec = codec;
    }

    String id() {
        return this.id;
    }

    /** Host side: the persistent values of one entity, as saved with it. */
    public static class_2487 save(Map<AttachmentType<?>, Object> values) {
        class_2487 tag = new class_2487();
        values.forEach((type, value) -> type.encode(value, tag));
        return tag;
    }

    /** Host side: reads back what {@link #save} wrote; unknown ids and bad values are dropped. */
    public static void load(class_2487 tag, Map<AttachmentType<?>, Object> into) {
        for (String id : tag.method_10541()) {
            AttachmentType<?> type = AttachmentRegistry.TYPES.get(id);
            if (type != null && type.codec != null) {
                type.codec.parse(class_2509.field_11560, tag.method_10580(id)).result().ifPresent(value -> into.put(type, value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void encode(Object value, class_2487 tag) {
        if (this.codec != null) {
            this.codec.encodeStart(class_2509.field_11560, (A) value).result().ifPresent(nbt -> tag.method_10566(this.id, nbt));
        }
    }
}
