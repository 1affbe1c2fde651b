package telretra.editor.screen;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import telretra.compat.canvas.Canvas;

/**
 * Shared colours, in ARGB form, and small drawing helpers for the editor screens.
 */
public final class TelretraStyle {
    private TelretraStyle() {
    }

    /** Slightly translucent dark fill. */
    public static final int PANEL = 0xE010161C;

    public static final int EDGE = 0xFF5B6B7F;

    public static final int HEADING = 0xFF5CF2FF;

    public static final int MUTED = 0xFF8FA3B8;

    public static final int ACCENT = 0xFF8A5CF2;

    public static final int AVAILABLE = 0xFFFFC000;

    public static final int DONE = 0xFF5FBF5F;

    public static final int LINK = 0xFF7F7F7F;

    public static final int MINER = 0xFFE8A33C;

    public static final int BUILDER = 0xFF3C7BE8;

    public static final int FARMER = 0xFF4FBF4A;

    public static final int MINER_TEXT = 0xFFF8D07A;

    public static final int BUILDER_TEXT = 0xFF86B2F7;

    public static final int FARMER_TEXT = 0xFF92E28A;

    public static void panel(Canvas canvas, int x, int y, int w, int h) {
        canvas.fill(x, y, x + w, y + h, PANEL);
        canvas.outline(x, y, w, h, EDGE);
    }

    /** Recolours a copy of the text, keeping the rest of its style. */
    public static class_5250 heading(class_2561 text) {
        // The colour is set on a copy, so the text passed in keeps its original style.
        return text.method_27661().method_27694(style -> style.method_36139(HEADING));
    }

    /** An outlined progress bar filled in proportion to value out of maximum. */
    public static void bar(Canvas canvas, int x, int y, int width, int value, int maximum) {
        int height = 6;
        canvas.outline(x, y, width, height, EDGE);
        int fill = filled(width, value, maximum);
        // Fill is drawn only when positive, so an empty bar shows just its outline.
        if (fill > 0) canvas.fill(x + 1, y + 1, x + 1 + fill, y + height - 1, ACCENT);
    }

    /** Filled width inside the bar's border; nothing when the maximum is not positive. */
    static int filled(int width, int value, int maximum) {
        if (maximum <= 0) return 0;
        // Value is clamped to the range 0 to maximum. For example, width 52 with value 3 of 4
        // gives 50 × 3 / 4 = 37 px.
        return (width - 2) * Math.max(0, Math.min(value, maximum)) / maximum;
    }
}
