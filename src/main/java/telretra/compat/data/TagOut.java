/*
 * Writes typed values into one NBT compound. Each put encodes through the given ops. A value that
 * fails to encode is logged as an error and its key is not written, so a save continues with that
 * value missing. putRoot spreads a map codec's fields over the top level, and putItems nests a
 * compound filled by the ItemIo.
 */
package telretra.compat.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2520;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import telretra.compat.codec.PortableCodecs;

/**
 * A {@link DataOut} writing into an NBT compound.
 */
public final class TagOut implements DataOut {
	private static final Logger LOGGER = LoggerFactory.getLogger(TagOut.class);

	private final class_2487 tag;
	private final DynamicOps<class_2520> ops;
	private final ItemIo items;

	public TagOut(class_2487 tag, DynamicOps<class_2520> ops, ItemIo items) {
		this.tag = tag;
		this.ops = ops;
		this.items = items;
	}

	/** Logs and yields null on failure, so a bad value is skipped. */
	private <T> @Nullable class_2520 encode(Codec<T> codec, T value, String what) {
		DataResult<class_2520> result = codec.encodeStart(ops, value);

		PortableCodecs.message(result).ifPresent(m -> LOGGER.error("Failed to write {}: {}", what, m));
		// Returning null on failure lets each caller skip the write with a single check.
		return result.result().orElse(null);
	}

	@Override
	public <T> void put(String key, Codec<T> codec, T value) {
		class_2520 encoded = encode(codec, value, key);

		// On a failed encode nothing is stored under key.
		if (encoded != null)
			tag.method_10566(key, encoded);
	}

	@Override
	public <T> void putNullable(String key, Codec<T> codec, @Nullable T value) {
		// A null value writes nothing, so a reader gets empty or its fallback.
		if (value != null)
			put(key, codec, value);
	}

	@Override
	public <T> void putRoot(MapCodec<T> codec, T value) {
		// Merged through method_10543 rather than stored under a key. An encoding that fails or is
		// not a compound writes nothing.
		if (encode(codec.codec(), value, "the root") instanceof class_2487 fields)
			tag.method_10543(fields);
	}

	@Override
	public void putInt(String key, int value) {
		put(key, Codec.INT, value);
	}

	@Override
	public void putByte(String key, byte value) {
		put(key, Codec.BYTE, value);
	}

	@Override
	public void putString(String key, String value) {
		put(key, Codec.STRING, value);
	}

	/** Written with the given {@link ItemIo} rather than a codec. */
	@Override
	public void putItems(String key, class_2371<class_1799> stacks) {
		// A fresh compound is filled first and only then stored, which is the child compound
		// TagIn.getItems looks up under the same key.
		class_2487 child = new class_2487();
		items.save(child, stacks);
		tag.method_10566(key, child);
	}
}
