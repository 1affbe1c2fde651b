/*
 * Draws each console screen block entity's text lines through ConsoleLines, passing along only the
 * block light, pose stack and buffers.
 */
package telretra.editor.client;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import telretra.common.terminal.ConsoleScreenBlockEntity;
import telretra.compat.render.ConsoleLines;

/** Renders every {@link ConsoleScreenBlockEntity} through {@link ConsoleLines}. */
public final class ConsoleScreenRenderer implements class_827<ConsoleScreenBlockEntity> {
	/**
	 * The context is unused; the renderer keeps no state.
	 */
	public ConsoleScreenRenderer(class_5614.class_5615 context) {}

	@Override
	public void method_3569(ConsoleScreenBlockEntity entity, float partialTick, class_4587 pose, class_4597 buffers,
			int light, int overlay) {
		// Partial tick and overlay are ignored.
		ConsoleLines.draw(entity.lines(), light, pose, buffers);
	}
}
