package telretra.i18n;

import java.util.regex.Pattern;

/**
 * The key of a translated text: dot-separated segments of letters, digits, {@code _} and
 * {@code -}, such as {@code runtime.snapshot_stale} or {@code ui.telretra.codex.about}.
 */
public record MessageKey(String value) {
    private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*");

    /**
     * @throws IllegalArgumentException when {@code value} is not a valid key
     */
    public MessageKey {
        if (!isValid(value)) {
            throw new IllegalArgumentException("Invalid message key: \"" + value + "\"");
        }
    }

    /** Whether {@code value} may be a key: no empty segment, no slash, no space. */
    public static boolean isValid(String value) {
        return VALID.matcher(value).matches();
    }

    /**
     * Whether this names a vanilla {@code %s} string, shaped {@code <category>.telretra.<...>}
     * (such as {@code ui.telretra.*} or {@code item.telretra.*}), rather than an ICU message.
     */
    public boolean isVanilla() {
        String[] segments = value.split("\\.", 3);
        return segments.length == 3 && segments[1].equals("telretra");
    }

    /** The key itself, so an untranslated key still shows something. */
    @Override
    public String toString() {
        return value;
    }
}
