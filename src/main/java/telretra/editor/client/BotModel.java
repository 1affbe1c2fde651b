package telretra.editor.client;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5601;
import net.minecraft.class_5607;
import net.minecraft.class_583;
import net.minecraft.class_630;

import telretra.common.automaton.MinerEntity;

/**
 * The bot's entity model.
 *
 * <p>The geometry and posing live in {@link BotRig}; this class is the thin
 * shell around it that the renderer talks to.
 */
public final class BotModel extends class_583<MinerEntity> {

	/**
	 * This key is used to register and look up the bot's layer.
	 */
	public static final class_5601 LAYER =
			new class_5601(new class_2960("telretra", "bot"), "main");

	private final class_630 root;
	private final BotRig rig;

	public BotModel(class_630 root) {
		this.root = root;
		// The rig is built from the root that this model renders, so posing it changes what is
		// drawn.
		this.rig = new BotRig(root);
	}

	/** The box layout, with a face patch box for every face. */
	public static class_5607 createLayer() {
		return BotRig.createLayer((parent, face) ->
				parent.method_32101(face.u() - 1, face.v() - 1).method_32097(-4, -6, -4.1f, 8, 5, 1));
	}

	/** Poses the body from a {@link BotLook}. */
	public void pose(BotLook look) {
		rig.pose(look);
	}

	@Override
	public void method_2819(MinerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
	                        float netHeadYaw, float headPitch) {
		// Posing happens in pose(BotLook) instead.
	}

	@Override
	public void method_2828(class_4587 poses, class_4588 vertices, int light, int overlay,
	                        float red, float green, float blue, float alpha) {
		root.method_22699(poses, vertices, light, overlay, red, green, blue, alpha);
	}
}
