package telretra.editor.screen;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import telretra.compat.canvas.Canvas;
import telretra.editor.blocks.BlockLayout;
import telretra.editor.blocks.Callee;
import telretra.lang.blocks.BlockDocument;

/// A sample's blocks, laid out once and painted read-only, as the codex and the library show them
final class SampleBlocks {
    private final BlockDocument document;
    private final BlockLayout layout;

    /// @param document   the sample's projection
    /// @param pattern    a translation key's sentence pattern
    /// @param callees    the library's callees
    /// @param width      a text's width in pixels
    /// @param lineHeight a row's text height
    /// @param maxWidth   the widest a row may be
    SampleBlocks(final BlockDocument document, final Function<String, Optional<String>> pattern,
                 final Map<String, Callee> callees, final ToIntFunction<String> width, final int lineHeight,
                 final int maxWidth) {
        this.document = document;
        // Each block's sentence is built from the given pattern lookup and callees, which stay
        // fixed for this instance.
        this.layout = new BlockLayout(width, lineHeight, maxWidth,
            (block, text) -> Callee.sentence(block, text, pattern, callees));
        // The returned rows are dropped; the call runs here so the document is placed before
        // width() or height() is asked.
        this.layout.placed(document);
    }

    /// @return the blocks' width in pixels
    int width() {
        return this.layout.contentWidth();
    }

    /// @return the blocks' height in pixels
    int height() {
        return this.layout.contentHeight();
    }

    /// Paints the blocks with their top left corner at a point
    void draw(final Canvas canvas, final BlocksPanel.Ink ink, final Theme theme, final int x, final int y) {
        // Rows come from the layout again on every paint, always for the document given to the
        // constructor.
        for (final BlockLayout.Placed row : this.layout.placed(this.document)) {
            BlocksPanel.paintRow(canvas, ink, theme, row, x, y, false, -1, false);
        }
    }
}
