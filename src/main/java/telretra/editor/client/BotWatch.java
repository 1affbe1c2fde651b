package telretra.editor.client;

import java.util.Map;
import java.util.WeakHashMap;

import telretra.common.automaton.MinerEntity;
import telretra.compat.render.BotMemory;

/**
 * Keeps one {@link BotMemory} per bot, steps it each render frame from the entity's
 * {@link MinerEntity#visual() expression} and {@link MinerEntity#cheered() cheer state}, and
 * turns the result into a {@link BotLook}.
 */
public final class BotWatch {
	private static final double MOVED_SQR = 1.0e-6D;

	private final Map<MinerEntity, BotMemory> memories = new WeakHashMap<>();

	/** Steps {@code entity}'s memory to {@code animationTick} and writes the pose into {@code into}. */
	public BotLook look(MinerEntity entity, float animationTick, BotLook into) {
		// Compares the current position with the previous tick's. A squared distance above 1e-6,
		// which is 0.001 blocks, counts as walking.
		boolean moved = entity.method_19538().method_1028(entity.field_6014, entity.field_6036, entity.field_5969)
				> MOVED_SQR;
		BotMemory memory = BotMemory.next(memories.remove(entity), animationTick, entity.visual(),
				entity.cheered(), moved);
		memories.put(entity, memory);
		into.age = animationTick;
		into.visual = memory.visual();
		into.sinceChange = memory.sinceChange(animationTick);
		into.sinceCheer = memory.sinceCheer(animationTick);
		into.walk = memory.walk(animationTick);
		// The into object is reused each frame, so every field it holds is overwritten here.
		into.kits = BotLook.Kit.of(entity.kits());
		return into;
	}
}
