package telretra.editor.codex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.CodexEntry;
import telretra.content.model.SkillTreeNode;
import telretra.content.pack.ContentPack;
import telretra.content.sim.HeadlessArena;
import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;
import telretra.i18n.text.TextCatalogue;
import telretra.i18n.text.TextSource;
import telretra.lang.api.ApiFunctions;

/** A codex article reduced to what its screen shows.
 *
 * @param body the page's blocks, parsed from the entry's body text in the reader's locale
 * @param sections the section headings in order: the idea, the example, the
 *        pitfalls, the real world
 * @param example the example file's text with newlines normalized, or null
 * @param expectedOutput the expected output file's text, or null
 * @param related the related skill nodes' titles, or their ids where a node is missing */
public record CodexModel(String title, List<CodexMarkdown.Block> body, List<String> sections,
                         @Nullable String example, @Nullable String expectedOutput,
                         List<String> related, TelretraLocale locale) {

    /** The screen's fixed captions. */
    public static final String BACK_KEY = "ui.telretra.codex.back";
    /**
     * The caption keys for the "Try it" box.
     */
    public static final String TRY_KEY = "ui.telretra.codex.try";
    public static final String RUNNING_KEY = "ui.telretra.codex.try.running";
    public static final String EXPECTED_KEY = "ui.telretra.codex.try.expected";
    /**
     * failedKey builds keys from this same prefix and the failure kind.
     */
    public static final String FAILED_KEY_PREFIX = "ui.telretra.codex.try.failed.";
    public static final String EMPTY_KEY = "ui.telretra.codex.empty";
    /** The "About the game" captions. */
    public static final String ABOUT_DISCLAIMER_KEY = "ui.telretra.codex.about.disclaimer";
    public static final String ABOUT_PUBLISHER_KEY = "ui.telretra.codex.about.publisher";
    public static final String ABOUT_CONTACT_KEY = "ui.telretra.codex.about.contact";
    public static final String ABOUT_TRANSLATORS_KEY = "ui.telretra.codex.about.translators";
    /** The translators' names, put into the thanks line. */
    public static final String ABOUT_TRANSLATORS_NAMES_KEY = "ui.telretra.codex.about.translators.names";

    public CodexModel {
        body = List.copyOf(body);
        sections = List.copyOf(sections);
        related = List.copyOf(related);
    }

    /**
     * Reduce an entry with its pack: the body is read from the pack's texts in the
     * reader's locale, the example and expected output from files under the
     * namespace's content root.
     */
    public static CodexModel of(CodexEntry entry, ContentPack pack, TelretraLocale locale,
                                Function<MessageKey, String> render) {
        String namespace = entry.id().namespace();
        // Example and expected-output paths resolve against the entry's own namespace root.
        Path root = pack.contentRoot(namespace);
        CodexEntry.Sections sections = entry.sections();
        // The sections list always holds exactly four titles in this order: idea, example,
        // pitfalls, real world.
        return new CodexModel(render.apply(entry.title()),
                page(pack.texts(namespace), entry.body(), locale).blocks(),
                List.of(render.apply(sections.idea()),
                        render.apply(sections.example()),
                        render.apply(sections.pitfalls()),
                        render.apply(sections.realWorld())),
                read(root, entry.exampleFile()),
                read(root, entry.expectedOutput()),
                entry.relatedNodes().stream().map(id -> nodeTitle(pack, id, render)).toList(),
                locale);
    }

    /** A standalone sheet page: its own {@code # } title (or the key's last
     * segment), every block. Empty when the key names no sheet. */
    public static Optional<CodexModel> sheet(MessageKey key, TextSource sheets, TelretraLocale locale) {
        CodexMarkdown.Page page = page(sheets, key, locale);
        // A sheet that parses to no blocks counts as missing, including one that is only front
        // matter.
        if (page.blocks().isEmpty()) {
            return Optional.empty();
        }
        String title = page.title();
        // For the key "codex.libc.printf" with no title, the title is "printf".
        return Optional.of(new CodexModel(title == null ? lastSegment(key.value()) : title,
                page.blocks(), List.of(), null, null, List.of(), locale));
    }

    /** The game's own page: the disclaimer, the publisher, the contact line and the
     * translators' thanks.
     *
     * @param contact the contact to show, or null to leave the contact line out */
    public static CodexModel about(Function<MessageKey, String> render, TelretraLocale locale,
                                   @Nullable String contact) {
        List<CodexMarkdown.Block> body = new ArrayList<>();
        body.add(paragraph(render.apply(new MessageKey(ABOUT_DISCLAIMER_KEY))));
        body.add(paragraph(render.apply(new MessageKey(ABOUT_PUBLISHER_KEY))));
        if (contact != null) {
            // Only the first "%s" matters in practice; each "%s" is replaced by plain text, not by
            // a format call.
            body.add(paragraph(render.apply(new MessageKey(ABOUT_CONTACT_KEY)).replace("%s", contact)));
        }
        String names = render.apply(new MessageKey(ABOUT_TRANSLATORS_NAMES_KEY));
        body.add(paragraph(render.apply(new MessageKey(ABOUT_TRANSLATORS_KEY)).replace("%s", names)));
        return new CodexModel(render.apply(new MessageKey(telretra.editor.codex.CodexIndexModel.ABOUT_KEY)),
                body, List.of(), null, null, List.of(), locale);
    }

    /** A page with a title and nothing else. */
    public static CodexModel empty(String title, TelretraLocale locale) {
        return new CodexModel(title, List.of(), List.of(), null, null, List.of(), locale);
    }

    /** The caption key for a failed "Try it" run of the given kind. */
    public static String failedKey(HeadlessArena.Kind kind) {
        // ROOT keeps the key stable under locales whose lowercasing changes letters.
        return "ui.telretra.codex.try.failed." + kind.name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The dotted key's last segment. */
    public static String lastSegment(String key) {
        // A key with no dot is returned whole, since lastIndexOf gives -1.
        return key.substring(key.lastIndexOf('.') + 1);
    }

    /** The sheet key a {@code docKey} points at, or empty when it names no sheet.
     * Libc pointers are flat; api pointers name their {@code api.<stem>} module,
     * with the stem looked up in {@link ApiFunctions}. */
    public static Optional<MessageKey> sheetKeyOf(String docKey) {
        if (docKey.startsWith("doc.libc.")) {
            // For example "doc.libc.strlen" maps to "codex.libc.strlen".
            return Optional.of(new MessageKey("codex.libc." + docKey.substring("doc.libc.".length())));
        }
        if (docKey.startsWith("doc.api.")) {
            // An api name whose stem is unknown gives empty, so the caller shows no sheet.
            String name = docKey.substring("doc.api.".length());
            return telretra.lang.api.ApiFunctions.stemOf(name)
                    .map(stem -> new MessageKey("codex.api." + stem + "." + name));
        }
        return Optional.empty();
    }

    /** True when the page offers the "Try it" box. */
    public boolean hasExample() {
        return example != null;
    }

    private static CodexMarkdown.Page page(TextSource texts, MessageKey key, TelretraLocale locale) {
        // A missing text gives an empty page, which callers treat as no content.
        return TextCatalogue.of(texts, locale).text(key)
                .map(CodexMarkdown::parse)
                .orElseGet(() -> new CodexMarkdown.Page(null, List.of()));
    }

    private static CodexMarkdown.Paragraph paragraph(String text) {
        return new CodexMarkdown.Paragraph(List.of(new CodexMarkdown.Span(text, null)));
    }

    /** {@code file}'s text under {@code root}, newlines normalized; null when absent or unreadable. */
    private static @Nullable String read(Path root, @Nullable String file) {
        if (file == null) {
            return null;
        }
        try {
            // Files are read as UTF-8; a missing or unreadable file hides the example rather than
            // failing the page.
            return Files.readString(root.resolve(file), StandardCharsets.UTF_8).replace("\r\n", "\n");
        } catch (IOException e) {
            return null;
        }
    }

    private static String nodeTitle(ContentPack pack, ContentId id, Function<MessageKey, String> render) {
        SkillTreeNode node = pack.skillNodes().get(id);
        return node == null ? id.toString() : render.apply(node.title());
    }
}
