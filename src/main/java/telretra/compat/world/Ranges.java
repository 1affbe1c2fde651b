package telretra.compat.world;

import net.minecraft.class_1657;

/**
 * How far a player's hands can reach, depending on whether they are in
 * creative mode.
 */
final class Ranges {

	private Ranges() {}

	// Block reach: 5 in creative, 4.5 otherwise.
	static double block(class_1657 player) { return player.method_7337() ? 5.0 : 4.5; }

	// Entity reach: 6 in creative, 3 otherwise.
	static double entity(class_1657 player) { return player.method_7337() ? 6.0 : 3.0; }
}
