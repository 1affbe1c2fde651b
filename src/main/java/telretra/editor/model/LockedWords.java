package telretra.editor.model;

import java.util.Optional;

import telretra.lang.api.ApiFunctions;
import telretra.lang.profile.ConstructIds;
import telretra.lang.profile.LanguageProfile;

/// The words a language profile locks: the bot functions it does not allow and the keywords and
/// operators of the constructs it does not allow
public final class LockedWords {
    /// The key of the hint a locked word shows
    private static final String LOCKED_KEY = "ui.telretra.blocks.locked";

    private final LanguageProfile profile;

    private LockedWords(final LanguageProfile profile) {
        this.profile = profile;
    }

    /// What unlocks a word, as a translation key and its argument
    ///
    /// @param key      the hint's translation key
    /// @param argument the hint's argument
    public record Unlock(String key, Object argument) {
    }

    /// @param profile the profile the program is compiled under
    /// @return the words that profile locks
    public static LockedWords of(final LanguageProfile profile) {
        return new LockedWords(profile);
    }

    /// @param word a word of the program
    /// @return the hint for it when it is locked
    public Optional<Unlock> unlockOf(final String word) {
        // Only names that `ApiFunctions` knows can be locked as functions. Other names never count
        // here.
        final boolean function = ApiFunctions.find(word).isPresent() && !this.profile.allowsFunction(word);
        // A word that maps to no construct is not locked by this check.
        final boolean construct = ConstructIds.forWord(word).map(id -> !this.profile.allowsConstruct(id))
            .orElse(false);
        // Both kinds of lock share one hint key, and its argument is the word itself.
        return function || construct ? Optional.of(new Unlock(LockedWords.LOCKED_KEY, word)) : Optional.empty();
    }
}
