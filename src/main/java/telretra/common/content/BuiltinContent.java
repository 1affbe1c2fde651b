package telretra.common.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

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

    private static volatile @Nullable Path root;
    private static @Nullable ContentPack pack;
    private static @Nullable List<MessageCatalogue> bundled;

    private BuiltinContent() {
    }

    /** Where the mod's pack folder is; set once at start-up. */
    public static synchronized void locate(Path found) {
        root = found;
        pack = null;
    }

    public static Optional<Path> root() {
        return Optional.ofNullable(root);
    }

    /** The pack, read at the first call; empty before {@link #locate}. Problems are logged. */
    public static synchronized Optional<ContentPack> pack() {
        Path at = root;
        if (pack == null && at != null) {
            ContentPack.Loaded loaded = ContentPack.load(at);
            LoadedContent.log(at, loaded.problems());
            pack = loaded.pack();
        }
        return Optional.ofNullable(pack);
    }

    /** The pack's translations before the mod's own, in {@code locale} then en_us. */
    public static Messages messages(TelretraLocale locale) {
        List<MessageCatalogue> catalogues = new ArrayList<>(pack().map(ContentPack::catalogues).orElse(List.of()));
        catalogues.addAll(bundled());
        return Messages.of(catalogues, locale);
    }

    public static Optional<AutomatonDefinition> automaton(ContentId id) {
        return pack().map(content -> content.automata().get(id));
    }

    /** A language profile the pack defines. */
    public static Optional<LanguageProfile> profile(String id) {
        return pack().map(content -> content.profiles().get(id));
    }

    /** The mod's own catalogues, {@code /assets/telretra/lang/<locale>.json} of the jar. */
    static synchronized List<MessageCatalogue> bundled() {
        if (bundled == null) {
            List<MessageCatalogue> read = new ArrayList<>();
            for (String code : List.of("en_us", "fr_fr")) {
                try (InputStream in = BuiltinContent.class.getResourceAsStream("/assets/telretra/lang/" + code + ".json")) {
                    if (in != null) {
                        read.add(MessageCatalogue.parse(new TelretraLocale(code),
                                new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            bundled = List.copyOf(read);
        }
        return bundled;
    }
}
