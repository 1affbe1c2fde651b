package telretra.compat.marker;

/** Three floats: a marker's translation or scale along x, y and z. */
public record Vec3f(float x, float y, float z) {

	public static final Vec3f ZERO = new Vec3f(0.0F, 0.0F, 0.0F);

	/** This vector with {@code d} taken off every component. */
	public Vec3f minus(float d) {
		// The same amount comes off every axis: (1, 2, 3).minus(1) is (0, 1, 2).
		return new Vec3f(x - d, y - d, z - d);
	}
}
