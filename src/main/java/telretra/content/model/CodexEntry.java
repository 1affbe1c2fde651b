package telretra.content.model;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/**
 * A codex page.
 *
 * @param body the key of the page's long text in the pack's text sheets
 * @param exampleFile a program the page can run, under the content root, or null
 * @param expectedOutput the file holding what the example prints, under the content root, or null
 * @param relatedNodes the skill tree nodes the page belongs to
 */
public record CodexEntry(
        ContentId id,
        MessageKey title,
        MessageKey body,
        Sections sections,
        @Nullable String exampleFile,
        @Nullable String expectedOutput,
        List<ContentId> relatedNodes) {

    /**
     * Only relatedNodes is normalised. The other components are taken as given, and exampleFile
     * and expectedOutput may each be null on its own.
     */
    public CodexEntry {
        // A missing list becomes empty, and the copy is unmodifiable.
        relatedNodes = List.copyOf(Objects.requireNonNullElse(relatedNodes, List.of()));
    }

    /** The titles of the page's four parts. */
    public record Sections(MessageKey idea, MessageKey example, MessageKey pitfalls, MessageKey realWorld) {
    }
}
