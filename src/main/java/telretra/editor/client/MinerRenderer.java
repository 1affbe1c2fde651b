/*
 * Each frame it advances the bot's BotWatch memory to an animation time of age plus partial tick.
 * It then poses the BotModel from the filled BotLook, draws it through BotDraw, and draws any
 * bubble text as a tag above the entity.
 */
package telretra.editor.client;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import telretra.common.automaton.MinerEntity;
import telretra.compat.render.BotDraw;
import telretra.compat.render.ConsoleLines;

/** Draws the miner bot and, when it has one, its speech bubble. */
public final class MinerRenderer extends class_897<MinerEntity> {
	private final BotModel model;
	/**
	 * One BotWatch per renderer keeps a memory for every miner it draws.
	 */
	private final BotWatch watch = new BotWatch();
	/**
	 * A single BotLook is reused for every miner; each frame overwrites it before posing.
	 */
	private final BotLook look = new BotLook();

	public MinerRenderer(class_5617.class_5618 context) {
		super(context);
		this.model = new BotModel(context.method_32167(BotModel.LAYER));
		this.field_4673 = 0.35F;
	}

	@Override
	public class_2960 method_3931(MinerEntity entity) {
		return BotDraw.texture();
	}

	@Override
	public void method_3936(MinerEntity entity, float yaw, float partialTick, class_4587 pose, class_4597 buffers,
			int light) {
		// Adding partialTick to the tick count gives a continuous time, e.g. 40 + 0.25 = 40.25.
		this.watch.look(entity, entity.field_6012 + partialTick, this.look);
		this.model.pose(this.look);
		BotDraw.draw(this.model, yaw, pose, buffers, light);
		// The bubble floats half a block above the bot.
		entity.bubble().ifPresent(text -> {
			pose.method_22903();
			pose.method_22904(0.0D, entity.method_17682() + 0.5D, 0.0D);
			ConsoleLines.tag(text, light, pose, buffers);
			pose.method_22909();
		});
	}
}
