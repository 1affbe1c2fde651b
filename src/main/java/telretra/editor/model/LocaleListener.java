package telretra.editor.model;

import java.util.Optional;

import telretra.common.terminal.ProgramCompiler;
import telretra.i18n.TelretraLocale;

/// Notices the game's language changing while the editor is open
public final class LocaleListener {
    private TelretraLocale last;

    /// @param current the locale the editor opened in
    public LocaleListener(final TelretraLocale current) {
        this.last = current;
    }

    /// @param minecraftLanguage the game's language code, polled every tick
    /// @return the new locale, when it differs from the last one
    public Optional<TelretraLocale> changed(final String minecraftLanguage) {
        // Locales are compared rather than language codes, so switching between two codes with the
        // same locale reports nothing.
        final TelretraLocale now = ProgramCompiler.localeOf(minecraftLanguage);
        if (now.equals(this.last)) {
            return Optional.empty();
        }
        // Each change is reported once.
        this.last = now;
        return Optional.of(now);
    }
}
