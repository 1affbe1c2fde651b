package telretra.editor.net;

import net.minecraft.class_310;
import net.minecraft.class_634;

import org.jspecify.annotations.Nullable;

import telretra.common.net.Payloads;
import telretra.compat.locale.ClientLocale;
import telretra.compat.mc.Mc;

/**
 * Sends the game's language to the server.
 *
 * Consults {@link ClientNet#canSend} rather than sending blind, and re-sends
 * only when the connection or the language changes.
 */
public final class LanguageReporter {

	private LanguageReporter() {
	}

	/** The connection we last reported to. */
	private static @Nullable class_634 connection;
	/**
	 * Starts empty, so the first connection always triggers a report.
	 */
	private static String sent = "";

	public static void tick(final class_310 client) {
		if (!ClientLocale.needsReport()) {
			return;
		}
		class_634 listener = client.method_1562();
		if (listener == null) { // no connection
			// Clearing this makes a later connection count as new, so the language is reported
			// again.
			connection = null;
			return;
		}
		String code = Mc.language(client);
		// Re-sends on a new connection or a language change.
		if (!listener.equals(connection) || !code.equals(sent)) {
			// If sending is not allowed yet, the state is left unchanged so the next tick tries
			// again.
			if (ClientNet.canSend(Payloads.LanguageReport.TYPE)) {
				ClientNet.send(new Payloads.LanguageReport(code));
				connection = listener;
				sent = code;
			}
		}
	}
}
