package telretra.compat.render;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Draws what a console shows: its lines of text, stacked above it and turned toward the camera like a
 * name tag. */
public final class ConsoleLines {

    /**
     * Only static methods.
     */
    private ConsoleLines() {}

    /** Draws the lines of a console, each centered on the block at the height its layout gives it. */
    public static void draw(List<String> lines, int light, class_4587 stack, class_4597 buffers) {
        // The count is passed to the layout with each index, so heights can depend on how many
        // lines there are.
        int total = lines.size();

        for (int i = 0; i < total; i++) {
            // Each line gets its own push and pop, so one line's offset never adds onto the next.
            stack.method_22903();
            stack.method_22904(0.5D, ConsoleLayout.height(i, total), 0.5D);
            tag(lines.get(i), light, stack, buffers);
            stack.method_22909();
        }
    }

    /** Draws one line as Minecraft draws a name tag: first the faint see-through pass with its background,
     * then the normal pass over it. */
    public static void tag(String text, int light, class_4587 stack, class_4597 buffers) {
        // Font and camera are read from the running client, so this only works client side.
        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;

        stack.method_22903();

        // Turned to the camera and flipped back, so the text faces the player.
        stack.method_22907(client.method_1561().method_24197());
        // Scales text down to world size; the negative x and y undo the mirroring from facing the
        // camera.
        stack.method_22905(-0.025F, -0.025F, 0.025F);

        // The text-background opacity setting, 0.25 by default, becomes an alpha byte; 0.25 gives
        // 63 << 24.
        int background = (int) (client.field_1690.method_19343(0.25F) * 255.0F) << 24;
        // Half the text width to the left, so the line centers on the block.
        float x = -font.method_1727(text) / 2;

        // The see-through pass at faint alpha, carrying the background, stays visible behind
        // walls.
        font.method_27521(text, x, 0.0F, 0x20FFFFFF, false, stack.method_23760().method_23761(), buffers, true, background, light);
        // The normal pass in opaque white, depth tested and without a background, drawn over the
        // faint one.
        font.method_27521(text, x, 0.0F, -1, false, stack.method_23760().method_23761(), buffers, false, 0, light);

        stack.method_22909();
    }

}
