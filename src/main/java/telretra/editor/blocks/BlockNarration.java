/*
 * Turns block-editor events into spoken messages: each entry point builds a translation key from
 * PREFIX, asks tr to render it with arguments, and hands the result to the announcer. The block's
 * wording comes from sentence, which resolves a path in a document and formats the block through
 * Callee.sentence with the given pattern lookup and callee map. Placing and deleting are spoken at
 * INFO priority; selection, dropdown choice and field editing at FOCUS.
 */
package telretra.editor.blocks;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.editor.model.Announcer;
import telretra.lang.blocks.Block;
import telretra.lang.blocks.BlockDocument;

/// What the blocks view speaks: the block selected, placed or deleted, and the field being edited
public final class BlockNarration {
    /**
     * Common start of every key spoken here; a suffix such as "placed", "selected_many" or
     * "choice" completes it.
     */
    static final String PREFIX = "ui.telretra.editor.blocks.narration.";

    /// A selection of blocks, as narration reads it
    public interface Selected {
        /// @return the document the blocks are in
        BlockDocument document();

        /// @return the first selected block
        Optional<Block.Path> first();

        /// @return how many blocks are selected
        int count();
    }

    /**
     * Not instantiable; all members are static.
     */
    private BlockNarration() {
    }

    /// Speaks the blocks a gesture deleted, read from the document before it
    public static <T> void deleted(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                   final BlockDocument before, final Block.Path first, final int count,
                                   final Function<String, Optional<String>> pattern, final Map<String, Callee> callees) {
        // Passes the earlier document so the path still resolves to the blocks that the deletion
        // removed.
        BlockNarration.gesture(announcer, tr, "deleted", before, first, count, pattern, callees);
    }

    /// Speaks the blocks a gesture placed
    public static <T> void placed(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                  final BlockDocument document, final Block.Path at, final int count,
                                  final Function<String, Optional<String>> pattern, final Map<String, Callee> callees) {
        BlockNarration.gesture(announcer, tr, "placed", document, at, count, pattern, callees);
    }

    private static <T> void gesture(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                    final String key, final BlockDocument document, final Block.Path path,
                                    final int count, final Function<String, Optional<String>> pattern,
                                    final Map<String, Callee> callees) {
        // The sentence describes only the block at path, even when count covers several.
        final String said = BlockNarration.sentence(document, path, pattern, callees);
        // With count 3 the key becomes PREFIX + "placed_many" with arguments {3, said}; a count of
        // 1 or less uses the plain key with just the sentence.
        announcer.say(Announcer.Priority.INFO, count > 1
            ? tr.apply(BlockNarration.PREFIX + key + "_many", new Object[] {count, said})
            : tr.apply(BlockNarration.PREFIX + key, new Object[] {said}));
    }

    /// Speaks the selection, whether its block is locked, and its diagnostic
    public static <T> void selected(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                    final Selected selection, final Function<String, Optional<String>> pattern,
                                    final Map<String, Callee> callees, final boolean locked,
                                    final @Nullable String markerMessage) {
        // An empty selection speaks nothing.
        final Block.Path first = selection.first().orElse(null);
        if (first == null) {
            return;
        }
        final String said = BlockNarration.sentence(selection.document(), first, pattern, callees);
        final T message;
        // Checked in order: several blocks override a diagnostic, a diagnostic overrides the lock,
        // so a single locked block with a marker message is read as marked.
        if (selection.count() > 1) {
            message = tr.apply(BlockNarration.PREFIX + "selected_many", new Object[] {selection.count(), said});
        } else if (markerMessage != null) {
            message = tr.apply(BlockNarration.PREFIX + "marked", new Object[] {said, markerMessage});
        } else if (locked) {
            message = tr.apply(BlockNarration.PREFIX + "locked", new Object[] {said});
        } else {
            message = tr.apply(BlockNarration.PREFIX + "selected", new Object[] {said});
        }
        // Exactly one message is spoken for a non-empty selection.
        announcer.say(Announcer.Priority.FOCUS, message);
    }

    /// Speaks the dropdown value chosen
    public static <T> void choice(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                  final String value) {
        announcer.say(Announcer.Priority.FOCUS, tr.apply(BlockNarration.PREFIX + "choice", new Object[] {value}));
    }

    /// Speaks the field opened for editing
    public static <T> void editing(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                   final String text) {
        // The text is spoken as given, with no block lookup.
        announcer.say(Announcer.Priority.FOCUS, tr.apply(BlockNarration.PREFIX + "editing", new Object[] {text}));
    }

    private static String sentence(final BlockDocument document, final Block.Path path,
                                   final Function<String, Optional<String>> pattern, final Map<String, Callee> callees) {
        // A path that does not resolve yields an empty sentence, which the caller still speaks.
        return document.resolve(path).map(block -> Callee.sentence(block, document.text(), pattern, callees))
            .orElse("");
    }
}
