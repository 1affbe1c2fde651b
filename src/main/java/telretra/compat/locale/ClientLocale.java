package telretra.compat.locale;

import net.minecraft.class_3222;

/**
 * The language each connected client has reported, kept per player UUID.
 */
public final class ClientLocale {
	/** Used for a player whose client has not reported a language. */
	private static final String UNKNOWN = "en_us";

	private static final LanguageStore STORE = new LanguageStore();

	private ClientLocale() {}

	public static boolean needsReport() {
		return true;
	}

	/**
	 * Falls back to en_us when this player's UUID has no stored language.
	 */
	public static String of(class_3222 player) {
		return STORE.get(player.method_5667()).orElse(UNKNOWN);
	}

	public static void reported(class_3222 player, String language) {
		STORE.set(player.method_5667(), language);
	}

	/**
	 * Drops the stored language so a rejoining player starts from en_us until they report again.
	 */
	public static void left(class_3222 player) {
		STORE.forget(player.method_5667());
	}
}
