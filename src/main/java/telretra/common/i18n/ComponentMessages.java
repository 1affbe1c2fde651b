package telretra.common.i18n;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_5250;

import telretra.common.TelretraMod;
import telretra.common.content.LoadedContent;
import telretra.common.terminal.ProgramCompiler;
import telretra.compat.locale.ClientLocale;
import telretra.compat.text.Texts;
import telretra.compat.world.Levels;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;

/** Formats ICU {@link MessageKey}s into text and components. */
public final class ComponentMessages {
	/** Keys already warned about, so each bad key is logged once. */
	private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

	private final Messages messages;

	private ComponentMessages(Messages messages) {
		this.messages = messages;
	}

	/** Renders against {@code messages}. */
	public static ComponentMessages of(Messages messages) {
		return new ComponentMessages(messages);
	}

	/** Renders against {@code locale}'s messages. */
	public static ComponentMessages of(TelretraLocale locale) {
		return of(ProgramCompiler.messages(locale));
	}

	/** Renders for {@code player}, with the messages of the content loaded on its server. */
	public static ComponentMessages forPlayer(class_3222 player) {
		return of(LoadedContent.of(Levels.of(player).method_8503())
				.messages(locale(player)));
	}

	/** The locale of {@code player}'s client. */
	public static TelretraLocale locale(class_3222 player) {
		return ProgramCompiler.localeOf(ClientLocale.of(player));
	}

	/** Whether {@code key} names a vanilla string rather than an ICU message to format. */
	public static boolean isVanillaKey(MessageKey key) {
		return key.isVanilla();
	}

	/** The locale this renders for. */
	public TelretraLocale locale() {
		return messages.locale();
	}

	/**
	 * The formatted {@code key}, with every placeholder substituted.
	 *
	 * <p>Vanilla keys, keys whose arguments do not fit, and keys missing from every catalogue all
	 * render as the key itself, warned about once.</p>
	 */
	public String text(MessageKey key, Map<String, ?> arguments) {
		if (isVanillaKey(key)) {
			// Vanilla keys have no ICU pattern; the key string itself is returned so the caller
			// still shows something.
			warnOnce(key, "is a vanilla %s key, not an ICU one: use Texts.translatable");
			return key.value();
		}

		Optional<String> text;

		try {
			// A pattern whose arguments do not fit throws IllegalArgumentException, which is
			// caught so one bad key never breaks rendering.
			text = messages.format(key, arguments);
		} catch (IllegalArgumentException e) {
			warnOnce(key, "does not fit its arguments: " + e.getMessage());
			return key.value();
		}

		// Empty means no catalogue, including fallbacks, holds the key.
		if (text.isEmpty()) {
			warnOnce(key, "is missing from every catalogue");
			return key.value();
		}

		return text.get();
	}

	/** The formatted {@code key}, trailing whitespace stripped, as a literal component. */
	public class_5250 literal(MessageKey key, Map<String, ?> arguments) {
		// Only trailing whitespace is removed; leading indentation in a message stays.
		return Texts.literal(text(key, arguments).stripTrailing());
	}

	/** The keys warned about so far. */
	static Set<String> warned() {
		// Read-only view of the live set, so it grows as later keys are warned about.
		return Collections.unmodifiableSet(WARNED);
	}

	/** Logs {@code reason} for {@code key}, once. */
	private static void warnOnce(MessageKey key, String reason) {
		// Deduplicated by the key's string value, and the set is never cleared, so a key warns at
		// most once per process.
		if (WARNED.add(key.value()))
			TelretraMod.LOGGER.warn("Message key {} {}; rendered as the key", key, reason);
	}
}
