package telretra.compat.data;

import java.util.function.Consumer;

import net.minecraft.class_1262;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_5455;

/**
 * Entry point for reading and writing data as NBT compounds.
 *
 * <p>{@link #out}/{@link #in} write a caller's record straight into a tag and read it back.
 */
public final class Data {
	/** Stack lists go through the vanilla container helper. */
	private static final ItemIo ITEMS = new ItemIo() {
		@Override
		public void save(class_2487 into, class_2371<class_1799> items) {
			class_1262.method_5426(into, items);
		}

		@Override
		public void load(class_2487 from, class_2371<class_1799> into) {
			class_1262.method_5429(from, into);
		}
	};

	private Data() {
	}

	public static DataOut out(class_2487 tag) {
		return new TagOut(tag, class_2509.field_11560, ITEMS);
	}

	public static DataIn in(class_2487 tag) {
		return new TagIn(tag, class_2509.field_11560, ITEMS);
	}

	/**
	 * The registries are ignored; NBT ops here need no registry access, so this is the same as the
	 * plain overload.
	 */
	public static class_2487 toTag(class_5455 registries, Consumer<DataOut> body) {
		return toTag(body);
	}

	/**
	 * Runs the body against a fresh compound and returns it, so each call yields a new tag.
	 */
	public static class_2487 toTag(Consumer<DataOut> body) {
		class_2487 tag = new class_2487();
		body.accept(out(tag));
		return tag;
	}

	/**
	 * The registries are ignored and the reader works on the given tag itself, not a copy.
	 */
	public static DataIn fromTag(class_5455 registries, class_2487 tag) {
		return in(tag);
	}

	public static DataTree tree() {
		return new TagTree(class_2509.field_11560, ITEMS);
	}

	/**
	 * The registries are ignored here as in the other overloads.
	 */
	public static DataTree tree(class_5455 registries) {
		return tree();
	}
}
