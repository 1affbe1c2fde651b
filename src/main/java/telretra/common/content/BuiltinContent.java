package telretra.common.content;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.ProgramCompiler;
import telretra.content.ContentId;
import telretra.content.model.AutomatonDefinition;
import telretra.content.pack.ContentPack;
import telretra.i18n.MessageCatalogue;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.profile.LanguageProfile;

/**
 * The content pack shipped in the mod, read once and shared by the client and the server
 * (screens keep per-pack caches, so it is always the same object).
 */
public final class BuiltinContent {

    /**
     * Volatile because root() reads it without taking the class lock.
     */
    private static volatile @Nullable Path root;
    /**
     * Only read or written under the class lock. It is null until the first pack() after locate.
     */
    private static @Nullable ContentPack pack;

    private BuiltinContent() {
    }

    /** Where the mod's pack folder is; set once at start-up. */
    public static synchronized void locate(Path found) {
        root = found;
        // Dropping the pack makes the next pack() read from the new folder.
        pack = null;
    }

    public static Optional<Path> root() {
        return Optional.ofNullable(root);
    }

    /** The pack, read at the first call; empty before {@link #locate}. Problems are logged. */
    public static synchronized Optional<ContentPack> pack() {
        Path at = root;
        // This runs under the lock, so concurrent first callers read the pack only once and later
        // calls return the same object.
        if (pack == null && at != null) {
            ContentPack.Loaded loaded = ContentPack.load(at);
            LoadedContent.log(at, loaded.problems());
            pack = loaded.pack();
        }
        return Optional.ofNullable(pack);
    }

    /** The pack's translations before the mod's own, in {@code locale} then en_us. */
    public static Messages messages(TelretraLocale locale) {
        // The list is a copy because it is extended with the mod's catalogues. Without a pack,
        // only the mod's catalogues are used.
        List<MessageCatalogue> catalogues = new ArrayList<>(pack().map(ContentPack::catalogues).orElse(List.of()));
        catalogues.addAll(ProgramCompiler.catalogues());
        return Messages.of(catalogues, locale);
    }

    public static Optional<AutomatonDefinition> automaton(ContentId id) {
        // Optional.map turns an id the pack lacks, which is a null lookup, into an empty result.
        return pack().map(content -> content.automata().get(id));
    }

    /** A language profile the pack defines. */
    public static Optional<LanguageProfile> profile(String id) {
        return pack().map(content -> content.profiles().get(id));
    }
}
