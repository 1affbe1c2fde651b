/*
 * Holds one drawing pass's clip stack and a single pending tooltip overlay. GuiCanvas pushes and
 * pops clips and queues tooltips while drawing. flush then paints the overlay and drops any clip
 * left open, so it must run after all drawing for the frame. The static keyboard flag is shared by
 * every instance.
 */
package telretra.compat.canvas;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/** Per-frame renderer state and deferred overlays shared by screen and HUD drawing. */
final class Frame {
    /**
     * Set by TelretraScreen on key presses and cleared on mouse clicks and moves.
     */
    static boolean keyboard;

    private final Deque<int[]> clips = new ArrayDeque<>();
    private @Nullable Consumer<class_437> tooltip;

    boolean contains(int x, int y) {
        var clip = clips.peek();
        return clip == null || x >= clip[0] && x < clip[2] && y >= clip[1] && y < clip[3];
    }

    int[] push(int left, int top, int right, int bottom) {
        var outer = clips.peek();
        // Each new clip is intersected with the enclosing one, so a nested clip can never widen
        // the visible area.
        var clip = outer == null
                ? new int[]{left, top, right, bottom}
                : new int[]{
                        Math.max(left, outer[0]), Math.max(top, outer[1]),
                        Math.min(right, outer[2]), Math.min(bottom, outer[3])};
        // Empty intersections collapse to zero size instead of inverting: outer 0..10 with inner
        // 20..30 gives left 20 and right min(30, 10) = 10, raised back to 20.
        clip[2] = Math.max(clip[0], clip[2]);
        clip[3] = Math.max(clip[1], clip[3]);
        clips.push(clip);
        return clip;
    }

    /**
     * Returns the clip now in force, or null once the stack is empty.
     */
    int @Nullable [] pop() {
        clips.poll();
        return clips.peek();
    }

    void defer(Consumer<class_437> draw, boolean replace) {
        // Only one overlay is kept per frame: the first request wins unless a later one asks to
        // replace it.
        if (tooltip == null || replace) {
            tooltip = draw;
        }
    }

    /** Paints the deferred overlay, clears tooltips, and leaves no stale scissor across frames. */
    void flush(class_437 screen) {
        var draw = tooltip;
        tooltip = null;
        if (draw != null) {
            draw.accept(screen);
        }
        if (!clips.isEmpty()) {
            clips.clear();
            RenderSystem.disableScissor();
        }
    }
}
