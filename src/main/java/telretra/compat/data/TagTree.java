/*
 * Holds one compound that out() writes into and in() reads from, both using the same ops and
 * ItemIo.
 */
package telretra.compat.data;

import com.mojang.serialization.DynamicOps;

import net.minecraft.class_2487;
import net.minecraft.class_2520;

/**
 * A tree serialized as one compound on NBT.
 */
public final class TagTree implements DataTree {
	/**
	 * Created once per tree, so repeated out() calls all write into this compound.
	 */
	private final class_2487 tag = new class_2487();
	private final DynamicOps<class_2520> ops;
	private final ItemIo items;
	private final DataOut out;

	public TagTree(DynamicOps<class_2520> ops, ItemIo items) {
		this.ops = ops;
		this.items = items;
		this.out = new TagOut(tag, ops, items);
	}

	@Override
	public DataOut out() {
		return out;
	}

	@Override
	public DataIn in() {
		// A fresh reader is built on each call, over method_10553 of the shared compound.
		return new TagIn(tag.method_10553(), ops, items);
	}
}
