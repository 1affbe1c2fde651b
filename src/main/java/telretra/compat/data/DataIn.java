package telretra.compat.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2371;

/**
 * The reader half of {@link Data}. A key missing or undecodable comes back empty or as the fallback.
 */
public interface DataIn {
	<T> Optional<T> get(String key, Codec<T> codec);

	/**
	 * True for any value under the key, even one that would fail to decode.
	 */
	boolean has(String key);

	<T> Optional<T> getRoot(MapCodec<T> codec);

	Optional<Integer> getInt(String key);

	/**
	 * The fallback covers both a missing key and a value that fails to decode as an int.
	 */
	int getInt(String key, int fallback);

	byte getByte(String key, byte fallback);

	Optional<String> getString(String key);

	/** Byte-indexed slots the saved list reaches; zero when the block is absent. */
	int itemSlots(String key);

	/**
	 * Leaves the list untouched when the key is absent or not a compound.
	 */
	void getItems(String key, class_2371<class_1799> into);
}
