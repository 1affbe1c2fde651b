package telretra.compat.data;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

/**
 * A kind of per-level saved data: its storage path, how to make an empty one, and its codec.
 */
public record SavedType<T>(String path, Supplier<T> create, Codec<T> codec) {
}
