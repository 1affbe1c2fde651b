package telretra.compat.world;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Reaching a world from the thing that stands in it: any entity gives its
 * world, a server player its server world.
 */
public final class Levels {

	private Levels() {}

	/** The world an entity is in. */
	public static class_1937 of(class_1297 entity) {
		// This returns the base world type, which may be a client world; use the player overload
		// when a server world is needed.
		return entity.method_37908();
	}

	/** The server world a player is in. */
	public static class_3218 of(class_3222 player) {
		return player.method_14220();
	}
}
