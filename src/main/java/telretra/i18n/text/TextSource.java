package telretra.i18n.text;

import java.util.Optional;

import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;

/** Long texts (codex pages, sheets) in markdown, keyed per language. */
@FunctionalInterface
public interface TextSource {
    /** {@code key}'s text written for {@code locale}, or empty when there is none. */
    Optional<String> read(TelretraLocale locale, MessageKey key);
}
