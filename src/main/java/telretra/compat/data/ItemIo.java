package telretra.compat.data;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2487;

/**
 * How a stack list is written to and read from a compound.
 */
public interface ItemIo {
	/**
	 * Writes into an existing compound, so the caller owns the tag and where it nests.
	 */
	void save(class_2487 into, class_2371<class_1799> items);

	void load(class_2487 from, class_2371<class_1799> into);
}
