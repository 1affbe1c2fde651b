package telretra.i18n;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.util.ULocale;

/**
 * Formats ICU patterns with named arguments in one language, falling back to en_us for keys
 * the language's catalogues lack.
 */
public final class Messages {
    private final List<MessageCatalogue> catalogues;
    private final TelretraLocale locale;
    private final ULocale icuLocale;

    private Messages(List<MessageCatalogue> catalogues, TelretraLocale locale) {
        this.catalogues = catalogues;
        this.locale = locale;
        // Minecraft codes use an underscore where language tags use a hyphen: fr_fr becomes fr-fr.
        // This locale drives ICU's plural and number rules.
        this.icuLocale = ULocale.forLanguageTag(locale.code().replace('_', '-'));
    }

    /**
     * The messages of {@code locale} from {@code catalogues}: its own catalogues first, in list
     * order, then the en_us ones.
     */
    public static Messages of(List<MessageCatalogue> catalogues, TelretraLocale locale) {
        // The language's own catalogues come first so findFirst in format prefers them; en_us ones
        // are added only for another language, so en_us is never listed twice.
        return new Messages(Stream.concat(
                catalogues.stream().filter(c -> c.locale().equals(locale)),
                catalogues.stream().filter(c -> !locale.equals(TelretraLocale.EN_US)
                        && c.locale().equals(TelretraLocale.EN_US))).toList(), locale);
    }

    /** The language these messages render in. */
    public TelretraLocale locale() {
        return locale;
    }

    /** {@code key}'s text with no arguments, or empty when no catalogue holds it. */
    public Optional<String> format(MessageKey key) {
        return format(key, Map.of());
    }

    /**
     * {@code key}'s pattern formatted with the named {@code arguments}, or empty when no
     * catalogue holds it.
     *
     * @throws IllegalArgumentException when the pattern is malformed or does not fit its arguments
     */
    @SuppressWarnings("unchecked")
    public Optional<String> format(MessageKey key, Map<String, ?> arguments) {
        // The first catalogue holding the key wins; later ones only fill keys it lacks.
        Optional<String> pattern = catalogues.stream().flatMap(c -> c.text(key).stream()).findFirst();
        // The pattern is parsed anew on every call.
        return pattern.map(p -> new MessageFormat(p, icuLocale).format((Map<String, Object>) arguments));
    }
}
