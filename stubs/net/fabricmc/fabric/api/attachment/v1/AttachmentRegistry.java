// Stands in for Fabric API's AttachmentRegistry: declares the kinds of data a mod attaches to entities.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2960;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
    /** Every declared type by id, so saved entities find theirs again. */
    static final Map<String, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() {
    }

    /** A new attachment type under {@code id}, set up by {@code setup}. */
    public static <A> AttachmentType<A> create(class_2960 id, Consumer<Builder<A>> setup) {
        Builder<A> builder = new Builder<>();
        setup.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id.toString(), builder.codec);
        // A repeated id replaces the earlier type here, unlike Fabric API, which throws on a
        // duplicate id.
        TYPES.put(type.id(), type);
        return type;
    }

    public static final class Builder<A> {
        private @Nullable Codec<A> codec;

        private Builder() {
        }

        /** Saved with the entity through {@code codec}. */
        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        /** Kept when a player respawns; the stand-in's players never die. */
        public Builder<A> copyOnDeath() {
            return this;
        }

        /** Used by getAttachedOrCreate, which the mod does not call: a read of nothing gives null. */
        public Builder<A> initializer(Supplier<A> initializer) {
            return this;
        }
    }
}
