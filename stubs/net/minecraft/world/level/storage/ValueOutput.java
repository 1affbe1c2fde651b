// Stands in for Minecraft's ValueOutput (Mojang name): saved data written through codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_2487;
import net.minecraft.nbt.NbtOps;

import org.jspecify.annotations.Nullable;

public interface ValueOutput {
    <T> void store(MapCodec<T> codec, T value);

    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

    /** Writes into a compound; a value that does not encode throws. */
    static ValueOutput of(class_2487 tag) {
        return new ValueOutput() {
            @Override
            public <T> void store(MapCodec<T> codec, T value) {
                // Minecraft reports an encode failure and carries on; this throws.
                tag.method_10543((class_2487) codec.codec().encodeStart(NbtOps.INSTANCE, value).getOrThrow());
            }

            @Override
            public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
                if (value != null) {
                    tag.method_10566(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
                }
            }
        };
    }
}
