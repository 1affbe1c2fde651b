package telretra.editor.blocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

import org.jspecify.annotations.Nullable;

import telretra.lang.blocks.Block;
import telretra.lang.blocks.BlockDocument;

/// Where the blocks of a document go: one row per block, nested blocks indented under their
/// parent, in content units that the zoom scales; plus the view's scroll and the folded items
public final class BlockLayout {
    /// The indentation of a nesting level
    public static final int INDENT = 14;
    /// The space between top-level items
    public static final int GAP = 4;
    /// The horizontal padding inside a block
    public static final int PAD = 4;

    /// One laid-out row
    ///
    /// @param path   the block's path
    /// @param block  the block
    /// @param x      its left, in content units
    /// @param y      its top, in content units
    /// @param width  its width
    /// @param height its height
    /// @param text   the sentence shown, cut to fit
    /// @param full   the whole sentence
    /// @param head   whether this is the block's own row rather than its `else` row
    public record Placed(Block.Path path, Block block, int x, int y, int width, int height, String text, String full,
                         boolean head) {
        /// @return whether the sentence was cut to fit
        public boolean cut() {
            // Compares by value: a line that fitted whole is not cut.
            return !this.text.equals(this.full);
        }

        /// @return whether the content point is inside this row
        public boolean contains(final int px, final int py) {
            // Half-open: a row at x 4 with width 30 covers 4 to 33, so a point on the right or
            // bottom edge belongs to the next one.
            return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
        }
    }

    private final ToIntFunction<String> width;
    private final int lineHeight;
    private final int maxWidth;
    private final BiFunction<Block, String, String> sentence;
    /**
     * The top-level item indexes that are folded.
     */
    private final Set<Integer> folded = new HashSet<>();
    /**
     * The document last laid out, compared by identity; null forces the next placed() to lay out
     * again.
     */
    private @Nullable BlockDocument laidOut;
    private List<Placed> placed = List.of();
    private int contentWidth;
    private int contentHeight;
    private int zoom = 100;
    private int scrollX;
    private int scrollY;
    /**
     * MAX_VALUE means no viewport has been given yet. scrollTo then clamps only below zero.
     */
    private int viewWidth = Integer.MAX_VALUE;
    private int viewHeight = Integer.MAX_VALUE;

    /// @param width      a text's width in pixels
    /// @param lineHeight a row's text height
    /// @param maxWidth   the widest a row may be, sentences cut beyond
    /// @param sentence   a block's sentence, given the text it was projected from
    public BlockLayout(final ToIntFunction<String> width, final int lineHeight, final int maxWidth,
                       final BiFunction<Block, String, String> sentence) {
        this.width = width;
        this.lineHeight = lineHeight;
        this.maxWidth = maxWidth;
        this.sentence = sentence;
    }

    /// @return the rows of `document`, laid out anew when it changed
    public List<Placed> placed(final BlockDocument document) {
        // Only a different document object lays out again; the same instance changed in place
        // keeps the old rows.
        if (document != this.laidOut) {
            this.laidOut = document;
            final List<Placed> rows = new ArrayList<>();
            // The first item starts one GAP down, and each item is followed by a GAP, so
            // contentHeight includes the trailing gap.
            int y = BlockLayout.GAP;
            // Reset here because row() only ever widens it.
            this.contentWidth = 0;
            for (int i = 0; i < document.items().size(); i++) {
                final Block.Path path = Block.Path.of(i);
                // Only top-level items fold; nested calls always pass false.
                y = this.place(document, path, document.items().get(i), 0, y, rows, this.folded.contains(i));
                y += BlockLayout.GAP;
            }
            this.placed = List.copyOf(rows);
            this.contentHeight = y;
        }
        return this.placed;
    }

    private int place(final BlockDocument document, final Block.Path path, final Block block, final int depth,
                      final int top, final List<Placed> rows, final boolean fold) {
        int y = top;
        // The " ..." shows on the head row that the item is folded.
        final String full = this.sentence.apply(block, document.text()) + (fold ? " ..." : "");
        // A sentence of several lines (a raw block's text) takes a row per line after its own.
        final String[] lines = full.split("\n");
        // Only the first line is the head row, the one reveal() scrolls to; the continuation lines
        // share the block's path.
        y = this.row(path, block, depth, y, lines[0], true, rows);
        for (int i = 1; i < lines.length; i++) {
            y = this.row(path, block, depth, y, lines[i], false, rows);
        }
        // A folded item's body and else blocks get no rows at all, so they can be neither hit nor
        // revealed.
        if (fold) {
            return y;
        }
        for (int i = 0; i < block.body().size(); i++) {
            // Body children take indexes 0 to n-1, and else children continue at n. With a body of
            // 3, the first else block is child(3).
            y = this.place(document, path.child(i), block.body().get(i), depth + 1, y, rows, false);
        }
        if (!block.otherwise().isEmpty()) {
            // The "else" row uses the parent block's path and depth, with head false.
            y = this.row(path, block, depth, y, "else", false, rows);
            for (int i = 0; i < block.otherwise().size(); i++) {
                y = this.place(document, path.child(block.body().size() + i), block.otherwise().get(i), depth + 1, y,
                    rows, false);
            }
        }
        return y;
    }

    private int row(final Block.Path path, final Block block, final int depth, final int y, final String full,
                    final boolean head, final List<Placed> rows) {
        // Depth 2 gives 4 + 2 × 14 = 32.
        final int x = BlockLayout.GAP + depth * BlockLayout.INDENT;
        // Never narrower than "..." itself, so a deep row still shows the ellipsis. With maxWidth
        // 200 at depth 2, room is 200 - 32 - 8 = 160.
        final int room = Math.max(this.width.applyAsInt("..."), this.maxWidth - x - 2 * BlockLayout.PAD);
        String text = full;
        if (this.width.applyAsInt(text) > room) {
            // Trims one character at a time until the text plus "..." fits. If nothing fits, the
            // loop ends on empty text and the row shows "..." alone.
            while (!text.isEmpty() && this.width.applyAsInt(text + "...") > room) {
                text = text.substring(0, text.length() - 1);
            }
            text = text + "...";
        }
        final int w = this.width.applyAsInt(text) + 2 * BlockLayout.PAD;
        // Rows are lineHeight + 2 tall and start 1 apart: with lineHeight 9, each row is 11 tall
        // and the next begins 12 lower.
        final int h = this.lineHeight + 2;
        rows.add(new Placed(path, block, x, y, w, h, text, full, head));
        // Tracks the widest row's right edge plus a GAP.
        this.contentWidth = Math.max(this.contentWidth, x + w + BlockLayout.GAP);
        return y + h + 1;
    }

    /// Lays the blocks out again, as after a font or theme change
    public void invalidate() {
        // Makes the next placed() lay out again, even for the same document.
        this.laidOut = null;
    }

    /// @param width  the view's width in pixels
    /// @param height the view's height in pixels
    public void viewport(final int width, final int height) {
        // The scroll is not clamped again here; the next scrollTo does that.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /// Scrolls so the block at `path` shows
    public void reveal(final Block.Path path) {
        // The first step is the top-level item.
        final int item = path.steps().get(0);
        // Only a path inside a folded item unfolds it; the item's own head row shows while it is
        // folded.
        if (this.folded.contains(item) && path.steps().size() > 1) {
            this.folded.remove(item);
            this.laidOut = null;
        }
        for (final Placed row : this.placed) {
            if (row.path().equals(path) && row.head()) {
                // Rows are in content units, and the zoom turns them into pixels: y 120 at 150% is
                // 180.
                final int top = row.y() * this.zoom / 100;
                final int bottom = (row.y() + row.height()) * this.zoom / 100;
                final int view = Math.max(1, this.viewHeight);
                // Scrolls only as far as needed, up to the row's top or down to its bottom. A row
                // already in view leaves the scroll where it is.
                if (top < this.scrollY) {
                    this.scrollTo(this.scrollX, top);
                } else if (bottom > this.scrollY + view) {
                    this.scrollTo(this.scrollX, bottom - view);
                }
                return;
            }
        }
    }

    /// Zooms in or out by notches of 10 percent, between 50 and 200
    public void zoomBy(final int steps) {
        // 100 plus 3 notches is 130; 190 plus 2 notches stops at 200.
        this.zoom = Math.max(50, Math.min(200, this.zoom + steps * 10));
        // Clamped again because the zoom changes how far the content can scroll.
        this.scrollTo(this.scrollX, this.scrollY);
    }

    /// @return the zoom, in percent
    public int zoom() {
        return this.zoom;
    }

    /// @return whether the top-level item has nested blocks to fold
    public boolean isFoldable(final int item) {
        // Reads the last laid-out document, so nothing is foldable before the first placed().
        final BlockDocument document = this.laidOut;
        return document != null && item >= 0 && item < document.items().size()
            && !document.items().get(item).children().isEmpty();
    }

    /// Folds or unfolds a top-level item
    public void toggleFold(final int item) {
        // remove reports false when the item was not folded, so this one call toggles.
        if (!this.folded.remove(item)) {
            this.folded.add(item);
        }
        this.laidOut = null;
    }

    /// @return the content's width, in content units
    public int contentWidth() {
        return this.contentWidth;
    }

    /// @return the content's height, in content units
    public int contentHeight() {
        return this.contentHeight;
    }

    /// Scrolls to a point, in pixels, kept within the zoomed content
    public void scrollTo(final int x, final int y) {
        // Zoomed content less the view, never negative: content 500 at 150% in a 300 view allows
        // 450.
        final int maxX = Math.max(0, this.contentWidth * this.zoom / 100 - Math.max(0, this.viewWidth));
        final int maxY = Math.max(0, this.contentHeight * this.zoom / 100 - Math.max(0, this.viewHeight));
        this.scrollX = Math.max(0, Math.min(x, this.viewWidth == Integer.MAX_VALUE ? x : maxX));
        this.scrollY = Math.max(0, Math.min(y, this.viewHeight == Integer.MAX_VALUE ? y : maxY));
    }

    /// @return the horizontal scroll, in pixels
    public int scrollX() {
        return this.scrollX;
    }

    /// @return the vertical scroll, in pixels
    public int scrollY() {
        return this.scrollY;
    }

    /// @return the row under a point of the view, in pixels, if any
    public @Nullable Placed at(final int x, final int y) {
        // Turns view pixels into content units, the inverse of the zoom: at 200% with no scroll,
        // pixel 100 is content 50. Integer division truncates.
        final int cx = (x + this.scrollX) * 100 / this.zoom;
        final int cy = (y + this.scrollY) * 100 / this.zoom;
        for (final Placed row : this.placed) {
            if (row.contains(cx, cy)) {
                return row;
            }
        }
        return null;
    }

    /// @return the row nearest above a point of the view, for drops between rows
    public @Nullable Placed nearest(final int y) {
        final int cy = (y + this.scrollY) * 100 / this.zoom;
        Placed found = null;
        for (final Placed row : this.placed) {
            // Rows come in increasing y, so the last match is the nearest row above. Null above
            // the first row.
            if (row.y() <= cy) {
                found = row;
            }
        }
        return found;
    }
}
