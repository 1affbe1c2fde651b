package telretra.compat.world;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Whether a player is close enough to what they are trying to touch,
 * measured from the eye to the nearest point of the target's box.
 */
public final class Reach {

	private Reach() {}

	public static boolean block(class_1657 player, class_2338 pos, double buffer) {
		// The box built here is the block's whole unit cube.
		return within(player, new class_238(pos), Ranges.block(player) + buffer);
	}

	public static boolean entity(class_1657 player, class_238 box, double buffer) {
		return within(player, box, Ranges.entity(player) + buffer);
	}

	private static boolean within(class_1657 player, class_238 box, double range) {
		class_243 eye = player.method_33571();

		// The distance from the eye to the box, axis by axis.
		double dx = Math.max(Math.max(box.field_1323 - eye.field_1352, 0.0), eye.field_1352 - box.field_1320);
		double dy = Math.max(Math.max(box.field_1322 - eye.field_1351, 0.0), eye.field_1351 - box.field_1325);
		double dz = Math.max(Math.max(box.field_1321 - eye.field_1350, 0.0), eye.field_1350 - box.field_1324);

		// The squares are compared, so no root is taken. The test is strict: a target exactly at
		// the range is out of reach.
		return dx * dx + dy * dy + dz * dz < range * range;
	}
}
