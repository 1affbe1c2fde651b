/*
 * Holds one marker's block state, offset and scale as seven synced values. show sets them all
 * together, and state(), offset() and scale() read them back. Markers.spawn fills them after
 * creating the entity. Loading saved data rebuilds them through the same show call. Saving writes
 * them as a block state compound plus two three-float lists, so a saved marker loads back
 * unchanged.
 */
package telretra.compat.marker;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

/**
 * The entity behind a marker: it carries the block state, offset and scale as synced data and
 * saves them with the entity.
 */
public final class MarkerEntity extends class_1297 {

	/** A marker is drawn within 128 blocks. */
	private static final double VIEW_SQR = 128 * 128;

	/**
	 * The block state is stored as an integer id: show converts it with class_2248.method_9507 and
	 * state() turns it back with method_9531, so both directions must use this same pair of
	 * conversions.
	 */
	private static final class_2940<Integer> STATE =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13327);

	/**
	 * Offset and scale are split into one float per axis, so show, offset() and scale() must each
	 * touch all three values of a group to keep a vector whole.
	 */
	private static final class_2940<Float> OFFSET_X =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);
	private static final class_2940<Float> OFFSET_Y =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);
	private static final class_2940<Float> OFFSET_Z =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);

	private static final class_2940<Float> SCALE_X =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);
	private static final class_2940<Float> SCALE_Y =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);
	private static final class_2940<Float> SCALE_Z =
			class_2945.method_12791(MarkerEntity.class, class_2943.field_13320);

	private static final String STATE_KEY = "block_state";
	private static final String OFFSET_KEY = "offset";
	private static final String SCALE_KEY = "scale";
	/**
	 * Element type passed when reading the offset and scale lists. floatList fills those lists
	 * with class_2494 float elements, and 5 is the standard NBT float tag id that matches them.
	 */
	private static final int FLOAT_TAG = 5;

	public MarkerEntity(class_1299<?> type, class_1937 level) {
		super(type, level);
		this.field_5960 = true;
	}

	public void show(class_2680 state, Vec3f offset, Vec3f scale) {
		this.field_6011.method_12778(STATE, class_2248.method_9507(state));

		this.field_6011.method_12778(OFFSET_X, offset.x());
		this.field_6011.method_12778(OFFSET_Y, offset.y());
		this.field_6011.method_12778(OFFSET_Z, offset.z());

		this.field_6011.method_12778(SCALE_X, scale.x());
		this.field_6011.method_12778(SCALE_Y, scale.y());
		this.field_6011.method_12778(SCALE_Z, scale.z());
	}

	public class_2680 state() {
		return class_2248.method_9531(this.field_6011.method_12789(STATE));
	}

	public Vec3f offset() {
		return new Vec3f(
			this.field_6011.method_12789(OFFSET_X),
			this.field_6011.method_12789(OFFSET_Y),
			this.field_6011.method_12789(OFFSET_Z)
		);
	}

	public Vec3f scale() {
		return new Vec3f(
			this.field_6011.method_12789(SCALE_X),
			this.field_6011.method_12789(SCALE_Y),
			this.field_6011.method_12789(SCALE_Z)
		);
	}

	/**
	 * Starting values before show or a load runs: the default state of class_2246.field_10124, a
	 * zero offset and a scale of 1 on each axis. These match the fallbacks used when saved data
	 * lacks a key.
	 */
	@Override
	protected void method_5693() {
		this.field_6011.method_12784(STATE, class_2248.method_9507(class_2246.field_10124.method_9564()));

		this.field_6011.method_12784(OFFSET_X, 0.0f);
		this.field_6011.method_12784(OFFSET_Y, 0.0f);
		this.field_6011.method_12784(OFFSET_Z, 0.0f);

		this.field_6011.method_12784(SCALE_X, 1.0f);
		this.field_6011.method_12784(SCALE_Y, 1.0f);
		this.field_6011.method_12784(SCALE_Z, 1.0f);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		class_2680 state = nbt.method_10545(STATE_KEY)
				? class_2512.method_10681(nbt.method_10562(STATE_KEY))
				: class_2246.field_10124.method_9564();
		// A missing key falls back to those same defaults. A list shorter than three keeps the
		// fallback for the absent axes, so a saved offset [0.25, 0.5] loads as (0.25, 0.5, 0.0),
		// and entries past the third are ignored.
		float[] offset = nbt.method_10545(OFFSET_KEY) ? floats(nbt, OFFSET_KEY, 0.0f) : new float[] {0, 0, 0};
		float[] scale = nbt.method_10545(SCALE_KEY) ? floats(nbt, SCALE_KEY, 1.0f) : new float[] {1, 1, 1};

		this.show(state, new Vec3f(offset[0], offset[1], offset[2]), new Vec3f(scale[0], scale[1], scale[2]));
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10566(STATE_KEY, class_2512.method_10686(this.state()));

		nbt.method_10566(OFFSET_KEY, floatList(this.offset()));
		nbt.method_10566(SCALE_KEY, floatList(this.scale()));
	}

	/**
	 * Reads up to three floats from the list under {@code key}; missing values keep {@code fallback}.
	 */
	private static float[] floats(class_2487 nbt, String key, float fallback) {
		class_2499 list = nbt.method_10554(key, FLOAT_TAG);
		float[] out = {fallback, fallback, fallback};
		for (int i = 0; i < 3 && i < list.size(); i++) out[i] = list.method_10604(i);
		return out;
	}

	private static class_2499 floatList(Vec3f v) {
		class_2499 list = new class_2499();
		list.add(class_2494.method_23244(v.x()));
		list.add(class_2494.method_23244(v.y()));
		list.add(class_2494.method_23244(v.z()));
		return list;
	}

	@Override
	public boolean method_5640(double distanceSqr) {
		// The comparison is strict: a marker exactly 128 blocks away has a squared distance of
		// 16384, which is not below VIEW_SQR, so it is not drawn, while at 127 blocks (16129) it
		// is.
		return distanceSqr < VIEW_SQR;
	}

	@Override
	public class_2596<?> method_18002() {
		return Markers.addPacket(this);
	}

}
