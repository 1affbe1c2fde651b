/*
 * Reads typed values from one NBT compound. Most getters pass through get and decode. A missing
 * key reads as empty without logging. A present value that fails to parse is logged as a warning
 * and also reads as empty, so callers fall back to their defaults. Item lists are handed to the
 * ItemIo given at construction, and itemSlots inspects the raw list without loading any stacks.
 */
package telretra.compat.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import telretra.compat.codec.PortableCodecs;

/**
 * A {@link DataIn} reading from an NBT compound.
 */
public final class TagIn implements DataIn {
	private static final Logger LOGGER = LoggerFactory.getLogger(TagIn.class);
	private static final String ITEMS = "Items";
	private static final String SLOT = "Slot";

	private final class_2487 tag;
	private final DynamicOps<class_2520> ops;
	private final ItemIo items;

	public TagIn(class_2487 tag, DynamicOps<class_2520> ops, ItemIo items) {
		this.tag = tag;
		this.ops = ops;
		this.items = items;
	}

	/**
	 * The what label only names the value in the warning. Any error message is logged, and an
	 * empty Optional is returned when no value was parsed.
	 */
	private <T> Optional<T> decode(Codec<T> codec, class_2520 value, String what) {
		DataResult<T> result = codec.parse(ops, value);

		PortableCodecs.message(result).ifPresent(m -> LOGGER.warn("Failed to read {}: {}", what, m));
		return result.result();
	}

	/**
	 * A value that fails to decode is logged as a warning and read as empty.
	 */
	@Override
	public <T> Optional<T> get(String key, Codec<T> codec) {
		class_2520 value = tag.method_10580(key);

		// A null lookup means the key is absent, so nothing is logged in that case.
		return value == null ? Optional.empty() : decode(codec, value, key);
	}

	@Override
	public boolean has(String key) {
		return tag.method_10545(key);
	}

	@Override
	public <T> Optional<T> getRoot(MapCodec<T> codec) {
		// The whole compound is parsed, so the map codec's fields are read from the top level next
		// to any other keys.
		return decode(codec.codec(), tag, "the root");
	}

	@Override
	public Optional<Integer> getInt(String key) {
		return get(key, Codec.INT);
	}

	@Override
	public int getInt(String key, int fallback) {
		// The fallback also covers a key that is present but not an int.
		return getInt(key).orElse(fallback);
	}

	@Override
	public byte getByte(String key, byte fallback) {
		return get(key, Codec.BYTE).orElse(fallback);
	}

	@Override
	public Optional<String> getString(String key) {
		return get(key, Codec.STRING);
	}

	/**
	 * Counts slots from the saved list's slot bytes without loading the stacks.
	 */
	@Override
	public int itemSlots(String key) {
		int slots = 0;

		// If the key does not hold a compound with an Items list, the result is zero.
		if (tag.method_10580(key) instanceof class_2487 child && child.method_10580(ITEMS) instanceof class_2499 list) {
			for (class_2520 entry : list) {
				// Entries that are not compounds, or that lack a Slot, are skipped.
				class_2520 slot = entry instanceof class_2487 stack ? stack.method_10580(SLOT) : null;

				if (slot != null) {
					// The byte is read unsigned, so a slot byte of -1 counts as index 255. A slot
					// that fails to decode counts as 0. For example, slots 0 and 3 give 4.
					int index = Byte.toUnsignedInt(decode(Codec.BYTE, slot, SLOT).orElse((byte) 0));
					slots = Math.max(slots, index + 1);
				}
			}
		}

		return slots;
	}

	@Override
	public void getItems(String key, class_2371<class_1799> into) {
		// If the key is missing or not a compound, into is left unchanged.
		if (tag.method_10580(key) instanceof class_2487 child)
			items.load(child, into);
	}
}
