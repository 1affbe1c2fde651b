package telretra.compat.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1799;
import net.minecraft.class_2371;

import org.jspecify.annotations.Nullable;

/**
 * The writer half of {@link Data}.
 *
 * <p>A {@code null} value given to {@link #putNullable} is dropped.
 */
public interface DataOut {
	<T> void put(String key, Codec<T> codec, T value);

	<T> void putNullable(String key, Codec<T> codec, @Nullable T value);

	/** Spliced into the root rather than nested. */
	<T> void putRoot(MapCodec<T> codec, T value);

	/**
	 * Values that fail to encode are logged and skipped rather than thrown.
	 */
	void putInt(String key, int value);

	void putByte(String key, byte value);

	void putString(String key, String value);

	/** Written through {@link ItemIo} into a nested compound. */
	void putItems(String key, class_2371<class_1799> items);
}
