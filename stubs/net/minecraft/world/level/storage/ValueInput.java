// Stands in for Minecraft's ValueInput (Mojang name): saved data read through codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.nbt.NbtOps;

public interface ValueInput {
    <T> Optional<T> read(MapCodec<T> codec);

    <T> Optional<T> read(String key, Codec<T> codec);

    default Optional<Integer> getInt(String key) {
        return this.read(key, Codec.INT);
    }

    /** The values of a compound; a value that does not decode reads as absent. */
    static ValueInput of(class_2487 tag) {
        return new ValueInput() {
            @Override
            public <T> Optional<T> read(MapCodec<T> codec) {
                return codec.codec().parse(NbtOps.INSTANCE, (class_2520) tag).result();
            }

            @Override
            public <T> Optional<T> read(String key, Codec<T> codec) {
                class_2520 value = tag.method_10580(key);
                return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
            }
        };
    }
}
