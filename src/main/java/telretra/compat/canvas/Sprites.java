/*
 * Turns a sprite identifier into drawing calls, choosing by the identifier's path string. The
 * sprite and texture entry points each wrap the given pose in a new graphics object, and sprite
 * hands off to draw. Buttons, tabs, toast backgrounds and advancement frames come from fixed
 * regions of the four textures. Scrollers, text fields, the checkmark and the padlock are built
 * from coloured rectangles given by corner coordinates. Paths it does not recognise draw nothing
 * unless they start with advancements/.
 */
package telretra.compat.canvas;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Draws the sprites the screens reference by their sprite paths, using the
 * vanilla textures {@code textures/gui/widgets.png}, {@code tab_button.png},
 * {@code toasts.png} and {@code advancements/widgets.png}, or plain fills.
 */
final class Sprites {

    private static final class_2960 WIDGETS =
            new class_2960("textures/gui/widgets.png");
    private static final class_2960 TABS =
            new class_2960("textures/gui/tab_button.png");
    private static final class_2960 TOASTS =
            new class_2960("textures/gui/toasts.png");
    private static final class_2960 ADVANCEMENTS =
            new class_2960("textures/gui/advancements/widgets.png");

    /**
     * Colours are packed as 0xAARRGGBB with a fully opaque alpha byte.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFFA0A0A0;

    private Sprites() {
    }

    /** Draws a sprite on the pose's graphics. */
    static void sprite(class_4587 pose, class_2960 id, int x, int y, int w, int h) {
        draw(new class_332(pose), id, x, y, w, h);
    }

    /** Draws a region of a texture, unscaled, on the pose's graphics. */
    static void texture(class_4587 pose, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int textureWidth, int textureHeight) {
        // The region size is passed both as the destination size and as the source size, which
        // keeps the region at its original size.
        new class_332(pose).method_25293(texture, x, y, w, h, u, v, w, h, textureWidth, textureHeight);
    }

    static void draw(class_332 g, class_2960 id, int x, int y, int w, int h) {
        var path = id.method_12832();
        // The button states differ only in the texture row: 46, 66 and 86. The tab states step by
        // 24 from 0.
        switch (path) {
            case "widget/button_disabled" -> button(g, x, y, w, h, 46);
            case "widget/button" -> button(g, x, y, w, h, 66);
            case "widget/button_highlighted" -> button(g, x, y, w, h, 86);
            case "widget/tab_selected" -> tab(g, x, y, w, h, 0);
            case "widget/tab_selected_highlighted" -> tab(g, x, y, w, h, 24);
            case "widget/tab" -> tab(g, x, y, w, h, 48);
            case "widget/tab_highlighted" -> tab(g, x, y, w, h, 72);
            case "widget/scroller_background" -> g.method_25294(x, y, x + w, y + h, BLACK);
            // A lighter rectangle one pixel short on the right and bottom covers a darker full
            // one, leaving a dark edge there. For w=6 and h=20, column x+5 and row y+19 stay dark.
            case "widget/scroller" -> {
                g.method_25294(x, y, x + w, y + h, 0xFF808080);
                g.method_25294(x, y, x + w - 1, y + h - 1, 0xFFC0C0C0);
            }
            case "widget/text_field" -> box(g, x, y, w, h, GREY);
            case "widget/text_field_highlighted" -> box(g, x, y, w, h, WHITE);
            case "toast/advancement" -> g.method_25302(TOASTS, x, y, 0, 0, w, h);
            case "icon/checkmark" -> check(g, x, y);
            case "container/cartography_table/locked" -> padlock(g, x, y);
            // A path that starts with advancements/ goes to frame; any other path falls through
            // without drawing.
            default -> {
                if (path.startsWith("advancements/")) {
                    frame(g, path, x, y, w, h);
                }
            }
        }
    }

    private static void button(class_332 g, int x, int y, int w, int h, int v) {
        // Each button state uses a 200 by 20 region of widgets.png, starting at column 0 and row
        // v.
        g.method_49697(WIDGETS, x, y, w, h, 20, 4, 200, 20, 0, v);
    }

    private static void tab(class_332 g, int x, int y, int w, int h, int v) {
        // A zero or negative size returns before any drawing happens.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Tabs use 130 by 24 regions at row v. The fourth border value is 0 only when h is exactly
        // 24, and 1 otherwise.
        g.method_48587(TABS, x, y, w, h, 2, 2, 2, h == 24 ? 0 : 1, 130, 24, 0, v);
    }

    private static void box(class_332 g, int x, int y, int w, int h, int colour) {
        g.method_25294(x, y, x + w, y + h, colour);
        // An inner black rectangle, inset by one pixel, leaves a one-pixel outline in the given
        // colour.
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, BLACK);
    }

    private static void frame(class_332 g, String path, int x, int y, int w, int h) {
        // challenge is tested before goal, so a path containing both gets u=26. For example,
        // advancements/goal_frame_unobtained gives u=52 and v=154.
        var u = path.contains("challenge") ? 26 : path.contains("goal") ? 52 : 0;
        var v = path.endsWith("_unobtained") ? 154 : 128;
        g.method_25293(ADVANCEMENTS, x, y, w, h, u, v, 26, 26, 256, 256);
    }

    private static void check(class_332 g, int x, int y) {
        // The short stroke steps down-right across rows y+4 to y+6. The long stroke steps up-right
        // from row y+6 to row y+1, ending at x+10.
        for (var i = 0; i < 3; i++) {
            g.method_25294(x + i, y + 4 + i, x + i + 2, y + 5 + i, WHITE);
        }
        for (var i = 0; i < 6; i++) {
            g.method_25294(x + 3 + i, y + 6 - i, x + 5 + i, y + 7 - i, WHITE);
        }
    }

    private static void padlock(class_332 g, int x, int y) {
        var metal = 0xFF8B8B8B;
        // The bar and the two posts form the shackle. The 10 by 14 body is drawn after them and
        // covers the posts' bottom row, and the keyhole sits inside the body.
        g.method_25294(x + 3, y, x + 7, y + 2, metal);
        g.method_25294(x + 2, y + 1, x + 4, y + 7, metal);
        g.method_25294(x + 6, y + 1, x + 8, y + 7, metal);
        g.method_25294(x, y + 6, x + 10, y + 14, 0xFF6B6B6B);
        g.method_25294(x + 4, y + 9, x + 6, y + 12, 0xFF202020);
    }
}
