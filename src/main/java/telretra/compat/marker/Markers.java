package telretra.compat.marker;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_2596;
import net.minecraft.class_2604;
import net.minecraft.class_3218;
import net.minecraft.class_5575;

import telretra.compat.registry.EntitySettings;
import telretra.compat.registry.Registrar;

/**
 * Spawns and finds marker entities.
 */
public final class Markers {

	/**
	 * Registered while the class loads, with a 0.25 by 0.25 hitbox.
	 */
	private static final class_1299<MarkerEntity> TYPE =
			Registrar.entity("marker", MarkerEntity::new, EntitySettings.sized(0.25f, 0.25f));

	private Markers() {}

	public static void register() {
		// Calling this loads the class, whose static init registers TYPE.
	}

	public static class_1299<MarkerEntity> type() {
		return TYPE;
	}

	/**
	 * Spawns a marker entity for {@code marker}, or returns empty if the entity could not be created.
	 */
	public static Optional<class_1297> spawn(class_3218 level, BlockMarker marker) {
		// The entity factory may return null, so this is checked before anything else.
		MarkerEntity entity = TYPE.method_5883(level);

		if (entity == null) {
			return Optional.empty();
		}

		// The centre-correcting offset is stored rather than the raw translation.
		entity.show(marker.state(), marker.fromCentre(), marker.scale());

		// Position, glow and tags are all set before the entity is added to the level.
		entity.method_5814(marker.x(), marker.y(), marker.z());

		entity.method_5834(marker.glowing());

		marker.tags().forEach(entity::method_5780);
		level.method_8649(entity);

		return Optional.of(entity);
	}

	/** Markers inside {@code box} that carry {@code tag}. */
	public static List<class_1297> tagged(class_3218 level, class_238 box, String tag) {
		// Returns an unmodifiable copy of the matches, so later changes in the level do not alter
		// it.
		return List.copyOf(level.method_18023(class_5575.method_31795(MarkerEntity.class), box, marker -> marker.method_5752().contains(tag)));
	}

	static class_2596<?> addPacket(MarkerEntity marker) {
		return new class_2604(marker);
	}

}
