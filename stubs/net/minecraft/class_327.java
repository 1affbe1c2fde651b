// Stands in for Minecraft's TextRenderer (Yarn client.font.TextRenderer, Mojang Font): every character is 6 px
// wide, lines are 9 px; each drawn string is recorded with its position instead of rendered.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_327 {
    private static final int ADVANCE = 6;

    public final int field_2000 = 9;
    public final int field_2003 = 9;

    private final List<Drawn> drawn = Collections.synchronizedList(new ArrayList<>());
    private final class_5225 handler = new class_5225(this);

    /** One drawn string at its position after the pose's transform. */
    public record Drawn(String text, int x, int y, int color) {
    }

    /** What was drawn so far, oldest first; the host clears it between frames. */
    public List<Drawn> drawn() {
        return this.drawn;
    }

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int method_27525(class_5348 text) {
        return this.method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return this.method_1727(string(text));
    }

    public class_5348 method_1714(class_5348 text, int width) {
        String trimmed = this.method_27523(text.getString(), width);
        // The result carries only the plain trimmed string, so the text's styles are dropped,
        // which Minecraft's trim keeps.
        return () -> trimmed;
    }

    public String method_27523(String text, int width) {
        int fit = Math.max(0, width / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (class_5348 line : this.handler.method_27495(text, width, class_2583.field_24360)) {
            lines.add(class_2477.ordered(line.getString(), class_2583.field_24360));
        }
        return lines;
    }

    public class_5225 method_27527() {
        return this.handler;
    }

    public int method_27517(class_4587 matrices, class_5481 text, float x, float y, int color) {
        return this.record(matrices.method_23760().method_23761(), string(text), x, y, color);
    }

    public int method_27528(class_4587 matrices, class_5481 text, float x, float y, int color) {
        return this.record(matrices.method_23760().method_23761(), string(text), x, y, color);
    }

    public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
        return this.record(matrices.method_23760().method_23761(), text, x, y, color);
    }

    public int method_1729(class_4587 matrices, String text, float x, float y, int color) {
        return this.record(matrices.method_23760().method_23761(), text, x, y, color);
    }

    public int method_27521(String text, float x, float y, int color, boolean shadow, class_1159 matrix,
            class_4597 consumers, boolean seeThrough, int background, int light) {
        // Shadow, see-through mode, background colour, light and the consumers are all ignored;
        // Minecraft draws the shadow and background and uses the light.
        return this.record(matrix, text, x, y, color);
    }

    private int record(class_1159 matrix, String text, float x, float y, int color) {
        this.drawn.add(new Drawn(text, Math.round(matrix.x(x, y)), Math.round(matrix.y(x, y)), color));
        return (int) x + this.method_1727(text);
    }

    static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
