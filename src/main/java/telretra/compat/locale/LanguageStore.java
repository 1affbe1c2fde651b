package telretra.compat.locale;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Language codes by player UUID. Reports arrive from packet handlers, so the map is concurrent.
 */
public final class LanguageStore {
	private final Map<UUID, String> languages = new ConcurrentHashMap<>();

	public Optional<String> get(UUID player) {
		// Empty for a player never reported, or one that was forgotten.
		return Optional.ofNullable(languages.get(player));
	}

	public void set(UUID player, String language) {
		// A later report replaces the earlier language.
		languages.put(player, language);
	}

	public void forget(UUID player) {
		// Removing an unknown player does nothing.
		languages.remove(player);
	}
}
