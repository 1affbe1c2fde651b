/*
 * Renders the blocks editor onto a Canvas and maps points back to what was drawn there: palette
 * rows, context-menu rows, dropdown choices, block diagnostics and cut labels. The class holds no
 * state and cannot be instantiated; everything comes from a BlocksView and its BlockLayout.
 * Drawing and hit testing share the same geometry (the fixed ROW height, MENU_WIDTH and the
 * layout's zoom percentage and scroll), so a change on one side must be matched on the other.
 * drawBlocks refills a caller-owned scratch list with the rows it placed, and markerAt and
 * cutSentence take that list as `placed`, so only rows from the last drawn frame answer hits.
 */
package telretra.editor.screen;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.Marker;
import telretra.compat.canvas.Canvas;
import telretra.editor.blocks.BlockLayout;
import telretra.editor.blocks.FieldEditor;
import telretra.lang.blocks.Block;
import telretra.lang.source.LineMap;

/// Draws the blocks view and answers what lies under a point: the palette column, the program,
/// the context menu and a field's dropdown. Hit tests take points from the panel's corner.
final class BlocksPanel {
    /// A palette, menu or dropdown row's height
    static final int ROW = 12;
    /// The height of the program's horizontal scroll bar
    static final int SCROLL_BAR = 4;
    /// The context menu's width
    static final int MENU_WIDTH = 120;

    /// Where text goes: the screen's font, or a measure alone
    interface Ink {
        /// Draws a text
        void text(String text, int x, int y, int argb);

        /// @return a text's width
        int width(String text);
    }

    private BlocksPanel() {
    }

    /// @return how many palette rows fit in a height
    static int paletteRows(final int height) {
        // At least one row is reported, so a panel shorter than ROW still shows one row; a height
        // of 30 gives 2.
        return Math.max(1, height / BlocksPanel.ROW);
    }

    /// @return the palette row at a height, or -1
    static int paletteRowAt(final BlocksView view, final int y, final int visible) {
        // firstRow is the column's scroll offset, so the row under the point is that offset plus
        // the visible row index.
        final int index = view.firstRow() + y / BlocksPanel.ROW;
        // The y < 0 test is needed because integer division truncates toward zero: y = -5 gives 0
        // and would otherwise hit the first visible row.
        return y < 0 || y / BlocksPanel.ROW >= visible || index >= view.rows().size() ? -1 : index;
    }

    /// @return the menu row at a point, or -1
    static int menuRowAt(final BlocksView view, final int x, final int y) {
        final int[] at = view.menuAt();
        // floorDiv keeps points just above the menu out of row 0: y - at[1] = -3 gives -1, where
        // plain division would give 0.
        final int row = Math.floorDiv(y - at[1], BlocksPanel.ROW);
        return x < at[0] || x >= at[0] + BlocksPanel.MENU_WIDTH || row < 0 || row >= view.menu().size() ? -1 : row;
    }

    /// @return the dropdown row at a point, or -1
    static int dropdownRowAt(final BlocksView view, final ToIntFunction<String> width, final int x, final int y) {
        final FieldEditor field = view.field();
        final int[] box = field == null ? null : BlocksPanel.fieldBox(view, field);
        if (box == null) {
            return -1;
        }
        // The dropdown is as wide as the field box or the widest choice plus 4 pixels, whichever
        // is larger.
        final int widest = field.choices().stream().mapToInt(width).max().orElse(0) + 4;
        // Choices start one ROW below the box top, because the box itself fills the first row;
        // with the box top at 20 and y at 35, (35 - 20 - 12) / 12 gives choice 0.
        final int row = Math.floorDiv(y - box[1] - BlocksPanel.ROW, BlocksPanel.ROW);
        return x < box[0] || x >= box[0] + Math.max(box[2], widest) || row < 0 || row >= field.choices().size() ? -1
            : row;
    }

    /// @return the diagnostic of the block under a point, or null
    static @Nullable Marker markerAt(final BlocksView view, final List<BlockLayout.Placed> placed, final int x,
                                     final int y) {
        final BlockLayout.Placed row = view.layout().at(x, y);
        // The marker is looked up by the row's block path, and only for rows placed in the last
        // drawn frame.
        return row == null || !placed.contains(row) ? null : view.marker(row.path());
    }

    /// @return the whole label of a cut palette row under a height, or null
    static @Nullable String cutRow(final BlocksView view, final Function<BlocksView.Row, String> label, final Ink ink,
                                   final int width, final int y, final int visible) {
        final int index = BlocksPanel.paletteRowAt(view, y, visible);
        if (index < 0) {
            return null;
        }
        final String text = label.apply(view.rows().get(index));
        // The whole label is returned only when it is wider than the column less 4 pixels, that
        // is, when its drawn form was shortened.
        return ink.width(text) > width - 4 ? text : null;
    }

    /// @return the whole sentence of a cut block under a point, or null
    static @Nullable String cutSentence(final BlocksView view, final List<BlockLayout.Placed> placed, final int x,
                                        final int y) {
        final BlockLayout.Placed row = view.layout().at(x, y);
        // Rows whose sentence was shortened carry the full sentence in full().
        return row != null && placed.contains(row) && row.cut() ? row.full() : null;
    }

    /// Draws the palette column
    static void drawPalette(final Canvas canvas, final Ink ink, final Theme theme, final BlocksView view,
                            final Function<BlocksView.Row, String> label, final @Nullable String fitsNote,
                            final int left, final int top, final int right, final int bottom, final boolean focused) {
        canvas.fill(left, top, right, bottom, theme.color(Theme.Role.PANEL));
        if (focused) {
            canvas.outline(left, top, right - left, bottom - top, theme.color(Theme.Role.FOCUS));
        }
        // The fill and focus outline are drawn before clipping, so the outline is not clipped
        // away; everything after this point stays inside the column.
        canvas.clip(left, top, right, bottom);
        final List<BlocksView.Row> rows = view.rows();
        final int visible = BlocksPanel.paletteRows(bottom - top);
        int y = top;
        if (fitsNote != null) {
            ink.text(fitsNote, left + 2, y + 2, theme.color(Theme.Role.NOTE));
        }
        // Drawing starts at the scrolled-to row and stops after the rows that fit or at the end of
        // the list.
        for (int i = view.firstRow(); i < rows.size() && i < view.firstRow() + visible; i++) {
            final BlocksView.Row row = rows.get(i);
            if (i == view.row()) {
                canvas.fill(left + 1, y, right - 1, y + BlocksPanel.ROW, theme.color(Theme.Role.POPUP_SELECTED));
            }
            // Headings sit 2 pixels in and entries 8; rows with a locked count above 0 are the
            // locked-entries rows and use the LOCKED colour.
            final int indent = row.header() ? 2 : 8;
            final Theme.Role role = row.header() ? Theme.Role.KEYWORD : row.locked() > 0 ? Theme.Role.LOCKED
                : Theme.Role.TEXT;
            ink.text(BlocksPanel.cut(ink, label.apply(row), right - left - indent - 2), left + indent, y + 2,
                theme.color(role));
            y += BlocksPanel.ROW;
        }
        canvas.unclip();
    }

    /// Draws the program, then the open field, menu and dropdown over it; the rows drawn are left
    /// in `scratch`
    static void drawBlocks(final Canvas canvas, final Ink ink, final Theme theme, final BlocksView view,
                           final Function<BlocksView.Action, String> menuLabel, final List<BlockLayout.Placed> scratch,
                           final int left, final int top, final int right, final int bottom, final boolean focused) {
        final BlockLayout layout = view.layout();
        // The viewport is set before placed() is called, so the layout can use the current panel
        // size.
        layout.viewport(right - left, bottom - top);
        final List<BlockLayout.Placed> rows = layout.placed(view.document());
        // The same scratch list is reused each frame; it is cleared first so it holds only this
        // frame's rows.
        scratch.clear();
        scratch.addAll(rows);
        canvas.fill(left, top, right, bottom, theme.color(Theme.Role.BACKGROUND));
        if (focused) {
            canvas.outline(left, top, right - left, bottom - top, theme.color(Theme.Role.FOCUS));
        }
        canvas.clip(left, top, right, bottom);
        canvas.push();
        // The translate comes before the scale, so scroll is in screen pixels and block
        // coordinates are multiplied by zoom / 100; fieldBox applies the same conversion by hand.
        canvas.translate(left - layout.scrollX(), top - layout.scrollY());
        canvas.scale(layout.zoom() / 100f, layout.zoom() / 100f);
        final LineMap lines = LineMap.of(view.document().text());
        final List<Block.Path> selected = view.selection().paths();
        for (final BlockLayout.Placed row : rows) {
            // lineOf counts from 1, while stopLine, breakpoint lines and marker lines count from
            // 0.
            final int line = lines.lineOf(row.block().start()) - 1;
            // Only a block's head row gets the marker outline, stop highlight and breakpoint bar,
            // so a block spread over several rows is marked once.
            final Marker marker = row.head() ? view.marker(row.path()) : null;
            // Offsets of 0 are passed because the canvas transform already places the rows.
            BlocksPanel.paintRow(canvas, ink, theme, row, 0, 0, selected.contains(row.path()),
                marker == null ? -1 : theme.color(marker.error() ? Theme.Role.ERROR : Theme.Role.WARNING),
                row.head() && line == view.stopLine());
            // The breakpoint bar is 2 pixels wide, just left of the row and inset 3 pixels from
            // its top and bottom.
            if (row.head() && view.breakpointLines().contains(line)) {
                canvas.fill(row.x() - 3, row.y() + 3, row.x() - 1, row.y() + row.height() - 3,
                    theme.color(Theme.Role.ERROR));
            }
        }
        // The transform is popped before the field, menu and scroll bar, so they are drawn at
        // unzoomed panel pixels, the units their hit tests use.
        canvas.pop();
        final FieldEditor field = view.field();
        if (field != null) {
            BlocksPanel.drawField(canvas, ink, theme, view, field, left, top);
        }
        if (!view.menu().isEmpty()) {
            final int[] at = view.menuAt();
            // menuAt is relative to the panel's corner, matching menuRowAt.
            final int x = left + at[0];
            int y = top + at[1];
            canvas.fill(x, y, x + BlocksPanel.MENU_WIDTH, y + view.menu().size() * BlocksPanel.ROW,
                theme.color(Theme.Role.POPUP));
            for (int i = 0; i < view.menu().size(); i++) {
                if (i == view.menuRow()) {
                    canvas.fill(x, y, x + BlocksPanel.MENU_WIDTH, y + BlocksPanel.ROW,
                        theme.color(Theme.Role.POPUP_SELECTED));
                }
                ink.text(menuLabel.apply(view.menu().get(i)), x + 3, y + 2, theme.color(Theme.Role.TEXT));
                y += BlocksPanel.ROW;
            }
        }
        // The scroll bar appears only when the zoomed content is wider than the panel.
        if (layout.contentWidth() * layout.zoom() / 100 > right - left) {
            final int span = right - left;
            // The floor of 1 keeps the following divisions from dividing by zero.
            final int content = Math.max(1, layout.contentWidth() * layout.zoom() / 100);
            final int from = left + layout.scrollX() * span / content;
            // The thumb's start and length are proportional to scroll and view size, with a
            // minimum length of 8: span 200, content 800 and scrollX 300 give a thumb from left +
            // 75 that is 50 pixels long.
            canvas.fill(from, bottom - BlocksPanel.SCROLL_BAR, from + Math.max(8, span * span / content), bottom,
                theme.color(Theme.Role.LINE_NUMBER));
        }
        canvas.unclip();
    }

    /// Paints one block row at an offset: its box, its sentence, and its marks
    ///
    /// @param border a diagnostic's colour for the outline, or -1
    static void paintRow(final Canvas canvas, final Ink ink, final Theme theme, final BlockLayout.Placed row,
                         final int dx, final int dy, final boolean selected, final int border, final boolean stopped) {
        final int x = dx + row.x();
        final int y = dy + row.y();
        // Fill priority: the stop line wins over selection, and selection wins over the RAW-block
        // colour.
        final Theme.Role fill = stopped ? Theme.Role.CARET : selected ? Theme.Role.SELECTION
            : row.block().kind() == Block.Kind.RAW ? Theme.Role.GUTTER : Theme.Role.POPUP;
        canvas.fill(x, y, x + row.width(), y + row.height(), theme.color(fill));
        // -1 is the value that means no diagnostic outline.
        if (border != -1) {
            canvas.outline(x, y, row.width(), row.height(), border);
        }
        final Theme.Role role = switch (row.block().kind()) {
            case IF, WHILE, DO_WHILE, FOR, SWITCH, CASE, DEFAULT, BREAK, CONTINUE, RETURN -> Theme.Role.KEYWORD;
            case INCLUDE, DEFINE -> Theme.Role.PREPROCESSOR;
            case RAW -> Theme.Role.COMMENT;
            default -> Theme.Role.TEXT;
        };
        ink.text(row.text(), x + BlockLayout.PAD, y + 1, theme.color(role));
    }

    private static void drawField(final Canvas canvas, final Ink ink, final Theme theme, final BlocksView view,
                                  final FieldEditor field, final int left, final int top) {
        // A field whose block has no head row in the layout is not drawn.
        final int[] box = BlocksPanel.fieldBox(view, field);
        if (box == null) {
            return;
        }
        final int x = left + box[0];
        final int y = top + box[1];
        // The box grows to fit the typed text plus 6 pixels, so it can be wider than the block.
        final int width = Math.max(box[2], ink.width(field.text()) + 6);
        canvas.fill(x, y, x + width, y + BlocksPanel.ROW, theme.color(Theme.Role.POPUP));
        canvas.outline(x, y, width, BlocksPanel.ROW, theme.color(Theme.Role.FOCUS));
        ink.text(field.text(), x + 2, y + 2, theme.color(Theme.Role.TEXT));
        // The caret's x is the width of the text before it, so caret() must lie between 0 and the
        // text's length.
        final int caret = x + 2 + ink.width(field.text().substring(0, field.caret()));
        canvas.fill(caret, y + 1, caret + 1, y + BlocksPanel.ROW - 1, theme.color(Theme.Role.CARET));
        int row = y + BlocksPanel.ROW;
        final int widest = field.choices().stream().mapToInt(ink::width).max().orElse(0) + 4;
        for (int i = 0; i < field.choices().size(); i++) {
            canvas.fill(x, row, x + Math.max(width, widest), row + BlocksPanel.ROW,
                theme.color(i == field.choice() ? Theme.Role.POPUP_SELECTED : Theme.Role.POPUP));
            ink.text(field.choices().get(i), x + 2, row + 2, theme.color(Theme.Role.TEXT));
            row += BlocksPanel.ROW;
        }
    }

    /// @return the field box's left, top and width in pixels from the panel's corner, or null
    private static int @Nullable [] fieldBox(final BlocksView view, final FieldEditor field) {
        final BlockLayout layout = view.layout();
        // The document is laid out again on each call.
        for (final BlockLayout.Placed row : layout.placed(view.document())) {
            if (row.head() && row.path().equals(field.path())) {
                // Layout coordinates become panel pixels by scaling by zoom and subtracting
                // scroll: x 50 at zoom 150 with scrollX 10 gives 65.
                return new int[] {row.x() * layout.zoom() / 100 - layout.scrollX(),
                    row.y() * layout.zoom() / 100 - layout.scrollY(), row.width() * layout.zoom() / 100};
            }
        }
        // No head row with the field's path means the field has no box on screen.
        return null;
    }

    private static String cut(final Ink ink, final String text, final int width) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (ink.width(text) <= width) {
            return text;
        }
        String shown = text;
        // Characters are dropped one at a time until the text plus "..." fits; if nothing fits,
        // the result is "..." alone.
        while (!shown.isEmpty() && ink.width(shown + "...") > width) {
            shown = shown.substring(0, shown.length() - 1);
        }
        return shown + "...";
    }
}
