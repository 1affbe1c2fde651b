/*
 * Implements Canvas on top of a pose stack and the game's rendering calls. Shapes, text and
 * sprites are drawn straight through the pose. Clip rectangles are transformed by the pose into
 * screen coordinates, stacked on the shared Frame and applied as a window scissor. Tooltips are
 * queued on the Frame, not drawn, and the owning screen paints them after everything else. Item
 * drawing borrows the model view matrix for the length of each call.
 */
package telretra.compat.canvas;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_1162;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

/** Pose-stack-backed canvas. Clips are transformed to screen space and applied as a scissor. */
public final class GuiCanvas implements Canvas {
    /**
     * Height used to centre one line of scrolling text vertically in its box.
     */
    private static final int LINE_HEIGHT = 9;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int DEPTH_BUFFER_BIT = 0x00000100;
    /**
     * Gap between a widget's bottom edge and a tooltip placed below it when the mouse is not over
     * the widget.
     */
    private static final int TOOLTIP_BELOW = 14;

    private final class_4587 pose;
    /**
     * Shared with the owning screen, so clips and deferred tooltips carry across every canvas made
     * for the same frame.
     */
    private final Frame frame;
    private final class_310 minecraft;

    GuiCanvas(class_4587 pose, Frame frame) {
        this.pose = pose;
        this.frame = frame;
        minecraft = class_310.method_1551();
    }

    /**
     * A HUD canvas gets its own Frame, separate from any screen's clips and tooltips.
     */
    public static GuiCanvas hud(class_4587 pose) {
        return new GuiCanvas(pose, new Frame());
    }

    @Override
    public class_327 font() {
        return minecraft.field_1772;
    }

    @Override
    public int width() {
        return minecraft.method_22683().method_4486();
    }

    @Override
    public int height() {
        return minecraft.method_22683().method_4502();
    }

    @Override
    public long millis() {
        return class_156.method_658();
    }

    @Override
    public boolean keyboardNavigation() {
        // Reads the static flag that the screen sets on key presses and clears on mouse activity.
        return Frame.keyboard;
    }

    @Override
    public boolean contains(int x, int y) {
        // Clips are stored in screen space, so the point is transformed the same way.
        var p = transform(x, y);
        return frame.contains(Math.round(p.method_4953()), Math.round(p.method_4956()));
    }

    @Override
    public void fill(int left, int top, int right, int bottom, int argb) {
        class_332.method_25294(pose, left, top, right, bottom, argb);
    }

    @Override
    public void outline(int x, int y, int w, int h, int argb) {
        // Four one-pixel bars: full-width top and bottom, then left and right sides shortened by
        // one pixel at each end so the corners are painted once.
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    @Override
    public void text(class_327 font, class_5481 text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            font.method_27517(pose, text, x, y, argb);
        } else {
            font.method_27528(pose, text, x, y, argb);
        }
    }

    @Override
    public void text(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            font.method_1720(pose, text, x, y, argb);
        } else {
            font.method_1729(pose, text, x, y, argb);
        }
    }

    @Override
    public void scrollingText(class_2561 text, int left, int right, int top, int bottom) {
        var font = font();
        int width = font.method_27525(text);
        // Centres one line vertically: for top 0 and bottom 20 this gives (0 + 20 - 9) / 2 + 1 =
        // 6.
        int y = (top + bottom - LINE_HEIGHT) / 2 + 1;
        int available = right - left;
        // Text wider than the box scrolls back and forth inside a clip, while narrower text is
        // centred and drawn once.
        if (width > available) {
            int max = width - available;
            double seconds = class_156.method_658() / 1000.0;
            // Half a second per pixel of overflow, but never below three seconds: 4 pixels gives 3
            // seconds and 20 pixels gives 10.
            double period = Math.max(max * 0.5, 3.0);
            // The cosine inside the sine gives an ease that lingers at each end. The ease runs
            // from 0 to 1, so the offset swings between 0 and the full overflow.
            double ease = Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2 + 0.5;
            double offset = class_3532.method_16436(ease, 0, max);
            clip(left, top, right, bottom);
            text(font, text.method_30937(), left - (int) offset, y, WHITE, true);
            unclip();
        } else {
            // For left 0, right 100 and width 40, the centre is 50 and the text starts at 30.
            int centre = class_3532.method_15340((left + right) / 2, left + width / 2, right - width / 2);
            text(font, text.method_30937(), centre - width / 2, y, WHITE, true);
        }
    }

    @Override
    public void sprite(class_2960 sprite, int x, int y, int w, int h) {
        Sprites.sprite(pose, sprite, x, y, w, h);
    }

    @Override
    public void texture(class_2960 texture, int x, int y, float u, float v, int w, int h,
            int textureWidth, int textureHeight) {
        Sprites.texture(pose, texture, x, y, u, v, w, h, textureWidth, textureHeight);
    }

    @Override
    public void item(class_1799 stack, int x, int y) {
        var items = minecraft.method_1480();
        // Every item call goes through withModelView so the item follows this canvas's translate
        // and scale.
        withModelView(() -> items.method_4023(stack, x, y));
    }

    @Override
    public void fakeItem(class_1799 stack, int x, int y) {
        var items = minecraft.method_1480();
        withModelView(() -> items.method_27953(stack, x, y));
    }

    @Override
    public void itemDecorations(class_327 font, class_1799 stack, int x, int y, @Nullable String text) {
        var items = minecraft.method_1480();
        withModelView(() -> items.method_4022(font, stack, x, y, text));
    }

    // Items render through the model view matrix, so apply this canvas's pose to it for the
    // item pass and restore it afterwards.
    private void withModelView(Runnable draw) {
        var view = RenderSystem.getModelViewStack();
        view.method_22903();
        // Combines this canvas's pose matrix with the pushed model view matrix, so the item is
        // drawn under both transforms.
        view.method_23760().method_23761().method_22672(pose.method_23760().method_23761());
        RenderSystem.applyModelViewMatrix();
        // The finally block pops the model view even if drawing throws, so later drawing is not
        // left under the pose transform.
        try {
            draw.run();
        } finally {
            view.method_22909();
            RenderSystem.applyModelViewMatrix();
        }
        // Clear depth so later drawing is not hidden behind the item.
        RenderSystem.clear(DEPTH_BUFFER_BIT, class_310.field_1703);
    }

    @Override
    public void tooltip(class_327 font, List<class_5481> lines, int mouseX, int mouseY) {
        // Queued so it is painted over everything when the screen flushes the frame. The fresh
        // pose means the mouse position is used as given, ignoring this canvas's transforms. false
        // keeps any tooltip already queued this frame.
        frame.defer(screen -> screen.method_25417(new class_4587(), lines, mouseX, mouseY), false);
    }

    @Override
    public void itemTooltip(class_327 font, class_1799 stack, int mouseX, int mouseY) {
        frame.defer(screen -> screen.method_32634(new class_4587(), screen.method_25408(stack),
                stack.method_32347(), mouseX, mouseY), false);
    }

    @Override
    public void widgetTooltip(class_327 font, List<class_5481> lines, Bounds widget, int mouseX, int mouseY,
            boolean hovered, boolean focused) {
        // Hovered widgets show the tooltip at the mouse; otherwise it sits at the widget's left
        // edge, TOOLTIP_BELOW pixels under its bottom.
        int x = hovered ? mouseX : widget.x();
        int y = hovered ? mouseY : widget.bottom() + TOOLTIP_BELOW;
        // A focused widget may replace a tooltip queued earlier in the frame, so its tooltip wins
        // over an earlier hover tooltip.
        frame.defer(screen -> screen.method_25417(new class_4587(), lines, x, y), focused);
    }

    @Override
    public void clip(int left, int top, int right, int bottom) {
        // Both corners go through the pose so that clips under translate or scale match what is
        // drawn. min and max reorder them in case a negative scale flips the box.
        var p0 = transform(left, top);
        var p1 = transform(right, bottom);
        scissor(frame.push(
                Math.round(Math.min(p0.method_4953(), p1.method_4953())),
                Math.round(Math.min(p0.method_4956(), p1.method_4956())),
                Math.round(Math.max(p0.method_4953(), p1.method_4953())),
                Math.round(Math.max(p0.method_4956(), p1.method_4956()))));
    }

    @Override
    public void unclip() {
        // After popping, the enclosing clip is reapplied, or scissoring is turned off when none is
        // left.
        var outer = frame.pop();
        if (outer == null) {
            RenderSystem.disableScissor();
        } else {
            scissor(outer);
        }
    }

    private class_1162 transform(int x, int y) {
        // The point is a homogeneous vector with w = 1, so the pose's translation applies as well
        // as its scale.
        var matrix = pose.method_23760().method_23761();
        var point = new class_1162(x, y, 0f, 1f);
        point.method_22674(matrix);
        return point;
    }

    private void scissor(int[] clip) {
        var window = minecraft.method_22683();
        // Clip coordinates are multiplied by the window scale. For scale 2 and a window height of
        // 480, a clip with bottom 100 gives y = 480 - 200 = 280.
        double scale = window.method_4495();
        int x = (int) (clip[0] * scale);
        // The scissor box is measured from the bottom of the window.
        int y = (int) (window.method_4506() - clip[3] * scale);
        int w = Math.max(0, (int) ((clip[2] - clip[0]) * scale));
        int h = Math.max(0, (int) ((clip[3] - clip[1]) * scale));
        RenderSystem.enableScissor(x, y, w, h);
    }

    @Override
    public void push() {
        pose.method_22903();
    }

    @Override
    public void pop() {
        pose.method_22909();
    }

    @Override
    public void translate(float dx, float dy) {
        // Only x and y move; depth stays unchanged.
        pose.method_22904(dx, dy, 0);
    }

    @Override
    public void scale(float sx, float sy) {
        // Depth scale stays at 1.
        pose.method_22905(sx, sy, 1);
    }

    // Cursor shapes are not supported here.
    @Override
    public void cursor(Cursor cursor) {
    }
}
