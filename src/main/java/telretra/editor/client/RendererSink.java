/*
 * Callback that takes an entity type together with its renderer factory.
 */
package telretra.editor.client;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

@FunctionalInterface
public interface RendererSink {
	<T extends class_1297> void add(class_1299<? extends T> type, class_5617<T> factory);
}
