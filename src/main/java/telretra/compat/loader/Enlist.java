package telretra.compat.loader;

import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.advancement.CriterionRegistry;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_179;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3446;
import net.minecraft.class_3468;

import telretra.common.TelretraMod;
import telretra.compat.registry.BlockEntityFactory;
import telretra.compat.registry.Ledger;
import telretra.compat.registry.StatFormat;

/**
 * Fabric-side registration of the blocks, items, block entity types, entity types, stats and
 * criteria listed in the {@link Ledger}.
 */
public final class Enlist {
	private Enlist() {}

	/**
	 * Registers every entry under its Telretra id, in the order given. Stats are also added to the
	 * custom stat list with a time or default formatter.
	 */
	public static void registerAll(List<Ledger.Entry> entries) {
		// Entries are registered in list order, so an entry that refers to another registered
		// value must come after it.
		for (Ledger.Entry e : entries) {
			class_2960 id = TelretraMod.id(e.path());
			switch (e.kind()) {
				case BLOCK -> class_2378.method_10230(class_2378.field_11146, id, (class_2248) e.value());
				case ITEM -> class_2378.method_10230(class_2378.field_11142, id, (class_1792) e.value());
				case BLOCK_ENTITY -> class_2378.method_10230(class_2378.field_11137, id, (class_2591<?>) e.value());
				case ENTITY -> class_2378.method_10230(class_2378.field_11145, id, (class_1299<?>) e.value());
				case STAT -> {
					// A custom stat is registered under its own id before it is added to the
					// custom stat list with its formatter.
					class_2378.method_10230(class_2378.field_11158, id, id);
					// Only StatFormat.TIME selects the time formatter; any other value gets the
					// default one.
					class_3468.field_15419.method_14955(id, e.value() == StatFormat.TIME
							? class_3446.field_16979 : class_3446.field_16975);
				}
				// Kinds without a case are skipped silently, so a new kind registers nothing until
				// a case is added here.
				default -> {
				}
			}
		}
	}

	/**
	 * Builds a block entity type valid on the given blocks; an empty blocks array gives a type
	 * valid on none.
	 */
	public static <T extends class_2586> class_2591<T> blockEntityType(
			BlockEntityFactory<T> factory, class_2248... blocks) {
		return FabricBlockEntityTypeBuilder.create(factory::create, blocks).build();
	}

	/**
	 * The path is not used; the criterion is registered as given.
	 */
	public static void trigger(String path, class_179<?> trigger) {
		CriterionRegistry.register(trigger);
	}

}
