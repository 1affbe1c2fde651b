/*
 * A widget that renders a BlockDocument as a blocks-form sample. SampleBlocks does all layout, so
 * the widget takes its width and height from it. Drawing passes an Ink adapter that draws and
 * measures strings with the same font used for layout, using the dark theme at the widget's
 * position.
 */
package telretra.editor.screen;

import net.minecraft.class_327;

import telretra.compat.canvas.Canvas;
import telretra.compat.text.Texts;
import telretra.editor.blocks.Callee;
import telretra.editor.gui.AbstractTelretraWidget;
import telretra.lang.blocks.BlockDocument;
import telretra.lang.edit.LibraryIndexes;

/** A program sample rendered in blocks form. */
public final class BlocksSample extends AbstractTelretraWidget {
    private final SampleBlocks blocks;
    private final class_327 font;

    /**
     * @param document the program to render
     * @param maxWidth total sample column width
     * @param language the language passed to the standard library lookup
     */
    public BlocksSample(BlockDocument document, class_327 font, int maxWidth,
                        String language) {
        // Zero bounds are passed because width and height are overridden to report the laid-out
        // size of the blocks.
        super(0, 0, 0, 0);
        this.font = font;
        // The token measurer and the row height of font height plus 3 both come from this font;
        // the sample column cannot be wider than maxWidth.
        this.blocks = new SampleBlocks(document, EditorScreen::pattern,
                Callee.library(EditorScreen.Standard.PALETTE, LibraryIndexes.standard(), language),
                token -> font.method_27525(Texts.literal(token)), font.field_2000 + 3,
                maxWidth);
    }

    @Override
    public int width() {
        return blocks.width();
    }

    @Override
    public int height() {
        return blocks.height();
    }

    @Override
    protected void renderWidget(Canvas canvas, int mouseX, int mouseY, float partialTick) {
        // The Ink measures text the same way as the constructor's token measurer, so the drawn
        // text matches the computed layout.
        blocks.draw(canvas, new BlocksPanel.Ink() {
            @Override
            public void text(String value, int x, int y, int argb) {
                canvas.text(font, Texts.literal(value).method_30937(), x, y, argb, false);
            }

            @Override
            public int width(String value) {
                return font.method_27525(Texts.literal(value));
            }
        }, Theme.DARK, x(), y());
    }
}
