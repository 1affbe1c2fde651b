package telretra.editor.client;

import telretra.compat.marker.Markers;

/**
 * Registers the marker renderer through the {@link RendererSink}.
 */
public final class MarkerClient {
	private MarkerClient() {}

	/**
	 * The factory is called with the renderer context for each marker.
	 */
	public static void register(RendererSink sink) {
		sink.add(Markers.type(), MarkerRenderer::new);
	}
}
