/*
 * Declares the drawing surface that Telretra UI code renders through. It covers screen size, time
 * and input-mode queries, filled shapes, text, sprites and items, deferred tooltips, nested clip
 * rectangles, a transform stack and cursor requests. Callers pair clip with unclip and push with
 * pop. Each implementation decides how these map onto the game's renderer.
 */
package telretra.compat.canvas;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

public interface Canvas {
    class_327 font();

    int width();

    int height();

    long millis();

    boolean keyboardNavigation();

    /**
     * Tests a point given in the caller's coordinates against the active clip region.
     */
    boolean contains(int x, int y);

    /**
     * Takes two corners, unlike outline, which takes a position plus width and height.
     */
    void fill(int left, int top, int right, int bottom, int argb);

    void outline(int x, int y, int w, int h, int argb);

    void text(class_327 font, class_5481 text, int x, int y, int argb, boolean shadow);

    void text(class_327 font, String text, int x, int y, int argb, boolean shadow);

    void scrollingText(class_2561 text, int left, int right, int top, int bottom);

    void sprite(class_2960 sprite, int x, int y, int w, int h);

    void texture(class_2960 texture, int x, int y, float u, float v, int w, int h,
            int textureWidth, int textureHeight);

    void item(class_1799 stack, int x, int y);

    void fakeItem(class_1799 stack, int x, int y);

    void itemDecorations(class_327 font, class_1799 stack, int x, int y, @Nullable String text);

    void tooltip(class_327 font, List<class_5481> lines, int mouseX, int mouseY);

    void itemTooltip(class_327 font, class_1799 stack, int mouseX, int mouseY);

    void widgetTooltip(class_327 font, List<class_5481> lines, Bounds widget, int mouseX, int mouseY,
            boolean hovered, boolean focused);

    /**
     * Clips nest: each call narrows the current region and must be undone by one unclip.
     */
    void clip(int left, int top, int right, int bottom);

    void unclip();

    void push();

    void pop();

    void translate(float dx, float dy);

    void scale(float sx, float sy);

    void cursor(Cursor cursor);

    enum Cursor {
        HAND,
        NOT_ALLOWED,
        RESIZE_VERTICAL,
        RESIZE_HORIZONTAL
    }
}
