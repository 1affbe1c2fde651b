package telretra.i18n.text;

import java.util.Optional;

import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;

/** The long texts of one language, falling back to en_us for a text not translated yet. */
public final class TextCatalogue {
    private final TextSource source;
    private final TelretraLocale locale;

    private TextCatalogue(TextSource source, TelretraLocale locale) {
        this.source = source;
        this.locale = locale;
    }

    /** {@code source}'s texts in {@code locale}. */
    public static TextCatalogue of(TextSource source, TelretraLocale locale) {
        return new TextCatalogue(source, locale);
    }

    /** {@code key}'s text in this language, else in en_us, else empty. */
    public Optional<String> text(MessageKey key) {
        // en_us is read only when this language has no text; for en_us itself a miss reads the
        // same source twice and stays empty.
        return source.read(locale, key).or(() -> source.read(TelretraLocale.EN_US, key));
    }
}
