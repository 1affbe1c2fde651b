package telretra.i18n;

import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/** One language's texts: a Minecraft lang file, a flat JSON object of key to text. */
public final class MessageCatalogue {
    private static final Gson GSON = new Gson();
    /**
     * The anonymous subclass keeps the Map<String, String> type argument, which erasure would
     * otherwise lose, so Gson knows what to build.
     */
    private static final TypeToken<Map<String, String>> ENTRIES = new TypeToken<>() {};

    private final TelretraLocale locale;
    private final Map<String, String> entries;

    private MessageCatalogue(TelretraLocale locale, Map<String, String> entries) {
        this.locale = locale;
        this.entries = entries;
    }

    /**
     * Reads {@code json} as {@code locale}'s texts.
     *
     * @throws IllegalArgumentException when {@code json} is not a flat object of strings
     */
    public static MessageCatalogue parse(TelretraLocale locale, String json) {
        Map<String, String> entries;
        try {
            entries = GSON.fromJson(json, ENTRIES);
        } catch (JsonParseException e) {
            // Gson's parse error is rethrown as the declared IllegalArgumentException, naming the
            // locale.
            throw new IllegalArgumentException("Malformed " + locale.code() + " catalogue: " + e.getMessage(), e);
        }
        // An empty document parses to null: no entries.
        return new MessageCatalogue(locale, entries == null ? Map.of() : Map.copyOf(entries));
    }

    /** The language of these texts. */
    TelretraLocale locale() {
        return locale;
    }

    /** The text of {@code key}, or empty when this catalogue lacks it. */
    Optional<String> text(MessageKey key) {
        // A key missing from this file reads as empty, so a caller can try the next catalogue.
        return Optional.ofNullable(entries.get(key.value()));
    }
}
