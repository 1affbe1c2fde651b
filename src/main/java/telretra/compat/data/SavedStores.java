package telretra.compat.data;

import net.minecraft.class_2509;
import net.minecraft.class_3218;

/**
 * Reads a {@link SavedType} from a level, creating the value on a miss.
 */
public final class SavedStores {
	private SavedStores() {
	}

	/**
	 * The storage name is prefixed with "telretra_", so a path "miners" is stored as "telretra_miners".
	 */
	public static <T extends TelretraSavedData> T of(class_3218 level, SavedType<T> type) {
		return level.method_17983().method_17924(
				tag -> bound(type, SavedCodec.read(type, tag, class_2509.field_11560)),
				() -> bound(type, type.create().get()),
				"telretra_" + type.path()
		);
	}

	private static <T extends TelretraSavedData> T bound(SavedType<T> type, T data) {
		data.bind(type);
		return data;
	}
}
