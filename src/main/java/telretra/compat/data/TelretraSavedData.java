package telretra.compat.data;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2509;

import org.jspecify.annotations.Nullable;

/**
 * Saved data written through its {@link SavedType}'s codec; instances must come from {@link SavedStores}.
 */
public abstract class TelretraSavedData extends class_18 {
	private @Nullable SavedType<?> type;

	/**
	 * Package-private and final so only the store can attach the type that saving relies on.
	 */
	final void bind(SavedType<?> stored) {
		this.type = stored;
	}

	@Override
	public final class_2487 method_75(class_2487 tag) {
		if (type == null)
			throw new IllegalStateException(getClass().getName() + " was not made by SavedStores");

		return SavedCodec.write(type, this, class_2509.field_11560);
	}
}
