/*
 * Renders a marker entity by drawing its carried block state through the client block renderer.
 * The offset is applied first and the scale second, inside a pushed pose so the transform never
 * reaches later draws.
 */
package telretra.editor.client;

import net.minecraft.class_1059;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import telretra.compat.marker.MarkerEntity;
import telretra.compat.marker.Vec3f;

/**
 * Draws a {@link MarkerEntity} as its block model, offset and scaled in place. Air draws nothing.
 */
public final class MarkerRenderer extends class_897<MarkerEntity> {
	public MarkerRenderer(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public class_2960 method_3931(MarkerEntity entity) {
		// The block atlas is returned because only block models are drawn.
		return class_1059.field_5275;
	}

	@Override
	public boolean method_3933(MarkerEntity entity, class_4604 frustum, double camX, double camY, double camZ) {
		// Visibility rests on the entity's own camera-position check; the frustum argument is not
		// consulted.
		return entity.method_5727(camX, camY, camZ);
	}

	@Override
	public void method_3936(MarkerEntity entity, float yaw, float partialTick, class_4587 pose, class_4597 buffers,
			int light) {
		class_2680 state = entity.state();
		// Returns before the push, so an empty state leaves the pose stack untouched.
		if (state.method_26215()) {
			return;
		}
		Vec3f offset = entity.offset();
		Vec3f scale = entity.scale();
		pose.method_22903();
		// Translating before scaling keeps the offset in unscaled units, so a scale of 2 does not
		// double the offset.
		pose.method_22904(offset.x(), offset.y(), offset.z());
		pose.method_22905(scale.x(), scale.y(), scale.z());
		class_310.method_1551().method_1541().method_3353(state, pose, buffers, light, class_4608.field_21444);
		pose.method_22909();
	}
}
