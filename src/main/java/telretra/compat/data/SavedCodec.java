/*
 * Converts a saved value to and from an NBT compound through its type's codec and the given ops.
 * Writing rejects any encoded result that is not a compound.
 */
package telretra.compat.data;

import com.mojang.serialization.DynamicOps;

import net.minecraft.class_2487;
import net.minecraft.class_2520;

import telretra.compat.codec.PortableCodecs;

/** A {@link SavedType} driven through a {@link DynamicOps}. The written form must be a compound.
 */
public final class SavedCodec {
	private SavedCodec() {
	}

	public static class_2487 write(SavedType<?> type, Object data, DynamicOps<class_2520> ops) {
		// The cast lets an Object be passed to the codec, so data must really be of the type's own
		// class.
		@SuppressWarnings("unchecked")
		SavedType<Object> erased = (SavedType<Object>) type;
		class_2520 root = PortableCodecs.orThrow(erased.codec().encodeStart(ops, data));

		if (root instanceof class_2487 tag)
			return tag;

		// The path is named so the failing type can be told apart.
		throw new IllegalStateException("The saved data " + type.path() + " is not a compound");
	}

	public static <T> T read(SavedType<T> type, class_2487 tag, DynamicOps<class_2520> ops) {
		return PortableCodecs.orThrow(type.codec().parse(ops, tag));
	}
}
