/*
 * Sizes and draws the black-box panel. draw fills and optionally outlines the panel, then works
 * out how many lines fit at the given scale and the wrap width in unscaled units. It passes a line
 * counter to shown and paints each returned row inside a clipped, translated and scaled region.
 * shown asks the model for rows, asks again with less room when wrapping adds lines, then drops
 * rows from the top until the focused, viewed or selected row fits.
 */
package telretra.editor.screen;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import telretra.compat.canvas.Canvas;
import telretra.compat.text.Texts;
import telretra.editor.model.BlackBoxModel;

/** Geometry and rendering of the black-box panel. */
final class BlackBoxPanel {
    private BlackBoxPanel() {}

    /** At least two fifths of the screen, or half of it up to 320 px. */
    static int width(int screenwidth) {
        // For a 400 px screen this is max(160, min(320, 200)) = 200; for 1000 px it is max(400,
        // 320) = 400.
        return Math.max(screenwidth * 2 / 5, Math.min(320, screenwidth / 2));
    }

    /** A literal prefix followed, when the row has a key, by its translated text. */
    static class_2561 text(BlackBoxModel.Row row) {
        class_5250 text = Texts.literal(row.prefix());
        // A row with an empty key shows only its literal prefix.
        return row.key().isEmpty() ? text
                : text.method_10852(Texts.translatable(row.key(), row.arguments().toArray()));
    }

    static void draw(Canvas canvas, class_327 font, Theme theme, class_2583 style,
                     float scale, BlackBoxModel box, boolean reportHeld, boolean focused, int variable,
                     int left, int top, int right, int bottom) {
        canvas.fill(left, top, right, bottom, theme.color(Theme.Role.PANEL));
        if (focused) canvas.outline(left, top, right - left, bottom - top, theme.color(Theme.Role.FOCUS));
        int lineHeight = font.field_2000 + 1;
        // Lines that fit in the height less 4 px padding, at the scaled line height. A 104 px
        // panel with a line height of 10 at scale 1 holds 10.
        int capacity = Math.max(1, (int) ((bottom - top - 4) / (lineHeight * scale)));
        // Measured in unscaled units so the wrapped text fills the padded width once the scale is
        // applied.
        int wrap = Math.max(1, (int) ((right - left - 4) / scale));
        Function<BlackBoxModel.Row, List<class_5481>> split =
                row -> font.method_1728(BlackBoxPanel.text(row).method_27661().method_10862(style), wrap);
        // The clip, push, translate and scale are undone in reverse by pop and unclip at the end.
        canvas.clip(left + 1, top + 1, right - 1, bottom - 1);
        canvas.push();
        canvas.translate(left + 2, top + 2);
        canvas.scale(scale, scale);
        int y = 0;
        for (BlackBoxModel.Row row : shown(box, reportHeld, variable, capacity,
                row -> split.apply(row).size())) {
            List<class_5481> lines = split.apply(row);
            // This works out to lines.size() * lineHeight, so a highlight covers every wrapped
            // line of the row.
            int rowHeight = (lines.size() - 1) * lineHeight + font.field_2000 + 1;
            if (row.style() == BlackBoxModel.Style.SELECTED)
                canvas.fill(0, y - 1, wrap, y - 1 + rowHeight, theme.color(Theme.Role.SELECTION));
            else if (row.style() == BlackBoxModel.Style.FOCUSED)
                canvas.outline(0, y - 1, wrap, rowHeight, theme.color(Theme.Role.FOCUS));
            for (class_5481 part : lines) {
                canvas.text(font, part, 0, y, color(theme, row.style()), false);
                y += lineHeight;
            }
        }
        canvas.pop();
        canvas.unclip();
    }

    /** Rows that fit the capacity, scrolled so the focused, viewed or selected row stays visible. */
    static List<BlackBoxModel.Row> shown(
            BlackBoxModel box, boolean reportHeld, int variable, int capacity,
            ToIntFunction<BlackBoxModel.Row> lines) {
        // Wrapped rows use more lines than rows; the excess is taken off the capacity and the
        // model is asked again. For example, 8 rows filling 11 lines give an excess of 3, so the
        // second request uses capacity 7.
        List<BlackBoxModel.Row> all = box.rows(reportHeld, capacity, variable);
        int visual = all.stream().mapToInt(lines).sum();
        if (visual - all.size() > 0) all = box.rows(reportHeld, capacity - (visual - all.size()), variable);
        // The anchor row is the first FOCUSED row, else the first VIEWED, else the first SELECTED,
        // else row 0.
        int focus = focus(all, BlackBoxModel.Style.FOCUSED);
        if (focus < 0) focus = focus(all, BlackBoxModel.Style.VIEWED);
        if (focus < 0) focus = Math.max(0, focus(all, BlackBoxModel.Style.SELECTED));
        int top = 0;
        // Lines from the top through the anchor are summed and leading rows are dropped until they
        // fit or the anchor reaches the top. With the anchor at index 5, 12 lines and capacity 10,
        // dropping two one-line rows gives top = 2.
        for (int used = all.subList(0, focus + 1).stream().mapToInt(lines).sum();
             used > capacity && top < focus; used -= lines.applyAsInt(all.get(top++))) {
        }
        return all.subList(top, all.size());
    }

    private static int focus(List<BlackBoxModel.Row> rows, BlackBoxModel.Style wanted) {
        for (int index = 0; index < rows.size(); index++) if (rows.get(index).style() == wanted) return index;
        return -1;
    }

    private static int color(Theme theme, BlackBoxModel.Style style) {
        // The switch covers every style, so adding a Style constant requires a role here.
        return theme.color(switch (style) {
            case TITLE, TEXT, SELECTED, FOCUSED -> Theme.Role.TEXT;
            case HEADING -> Theme.Role.STATUS;
            case FAULT -> Theme.Role.ERROR;
            case WARNING -> Theme.Role.WARNING;
            case GREYED -> Theme.Role.LINE_NUMBER;
            case VIEWED -> Theme.Role.NOTE;
        });
    }

}
