package telretra.compat.events;

import java.util.function.Consumer;

import net.minecraft.class_55;

/** Loot table modification with the table's id and whether it is built in. */
@FunctionalInterface
public interface LootHook {
	/**
	 * The builtin flag comes from the table's source, so hooks can leave tables replaced by data
	 * packs alone.
	 */
	void table(String id, boolean builtin, Consumer<class_55.class_56> addPool);
}
