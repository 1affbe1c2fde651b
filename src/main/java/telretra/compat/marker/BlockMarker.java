package telretra.compat.marker;

import java.util.List;

import net.minecraft.class_2680;

/**
 * One block drawn at a free position, moved by {@code translation}, sized by {@code scale}, optionally
 * glowing and carrying scoreboard tags.
 */
public record BlockMarker(class_2680 state, double x, double y, double z, Vec3f translation, Vec3f scale, boolean glowing, List<String> tags) {

	public BlockMarker {
		// Written as a negated conjunction so a NaN component also fails, since NaN > 0 is false.
		if (!(scale.x() > 0.0F && scale.y() > 0.0F && scale.z() > 0.0F)) {
			throw new IllegalArgumentException("a marker has a positive size on every axis: " + scale);
		}
		// Copies the tags, so later changes to the caller's list do not reach the marker.
		tags = List.copyOf(tags);
	}

	/** Where the model's corner should land, so the centre lands on ({@code x, y, z}). */
	public Vec3f fromCentre() {
		// Shifts by half a unit, assuming the model spans 0 to 1; a translation of (1, 2, 3) gives
		// (0.5, 1.5, 2.5).
		return translation.minus(0.5f);
	}

}
