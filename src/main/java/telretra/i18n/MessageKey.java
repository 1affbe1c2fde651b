package telretra.i18n;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * The key of a translated text: dot-separated segments of letters, digits, {@code _} and
 * {@code -}, such as {@code runtime.snapshot_stale} or {@code ui.telretra.codex.about}.
 */
public record MessageKey(String value) {
    /** The first segments of the keys Minecraft translates itself. */
    private static final Set<String> VANILLA = Set.of("ui", "block", "item", "entity", "stat");
    /**
     * Every segment needs at least one character, so a leading, trailing or doubled dot fails the
     * whole match.
     */
    private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*");

    /**
     * @throws IllegalArgumentException when {@code value} is not a valid key
     */
    public MessageKey {
        // Because of this check, every MessageKey holds a valid value.
        if (!isValid(value)) {
            throw new IllegalArgumentException("Invalid message key: \"" + value + "\"");
        }
    }

    /** Whether {@code value} may be a key: no empty segment, no slash, no space. */
    public static boolean isValid(String value) {
        return VALID.matcher(value).matches();
    }

    /**
     * Whether this names a vanilla {@code %s} string, shown through Minecraft's own translation:
     * {@code ui.telretra.*} and the registry names ({@code item.telretra.*} ...). Content keys
     * such as {@code mission.telretra.*} are ICU messages.
     */
    public boolean isVanilla() {
        // The limit of 3 keeps the rest whole: item.telretra.ore.deep splits into item, telretra
        // and ore.deep. A two-segment key such as ui.telretra is never vanilla.
        String[] segments = value.split("\\.", 3);
        return segments.length == 3 && segments[1].equals("telretra") && VANILLA.contains(segments[0]);
    }

    /** The key itself, so an untranslated key still shows something. */
    @Override
    public String toString() {
        return value;
    }
}
