package telretra.compat.render;

import net.minecraft.class_1160;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/** Draws a {@link class_3879} the way the bot entity does.
 *
 * <p>This class keeps the bot's transform and textures in one place. It takes the model rather than the
 * entity, so a draw takes only what it uses. */
public final class BotDraw {

    /** The bot's skin. */
    private static final class_2960 texture = new class_2960("telretra", "textures/entity/bot.png");

    /** Drawn again over the skin, fully lit, so parts of the bot glow in the dark. */
    private static final class_2960 glow = new class_2960("telretra", "textures/entity/bot_glow.png");

    /**
     * Only static methods; the textures are shared by every draw.
     */
    private BotDraw() {}

    /** The bot's skin texture. */
    public static class_2960 texture() { return texture; }

    /** Turns the bot to the yaw it faces, flips the model upright and draws it with its glow layer. */
    public static void draw(class_3879 model, float yaw, class_4587 stack, class_4597 buffers, int light) {
        // Pushed here and popped at the end, so the turn, flip and lift never leak to whatever
        // draws next.
        stack.method_22903();

        // Turn to face the yaw, then flip the model, which is defined upside down.
        stack.method_22907(class_1160.field_20705.method_23214(180.0F - yaw));
        // Flipping x and y together turns the model right side up without mirroring it left to
        // right.
        stack.method_22905(-1.0F, -1.0F, 1.0F);

        // Lift the flipped model back onto the ground.
        stack.method_22904(0.0D, -1.501F, 0.0D);

        // The skin pass honors the light passed in.
        model.method_2828(stack, buffers.getBuffer(model.method_23500(texture)), light, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);

        // The glow pass draws after the skin with the same transform, so it lines up exactly over
        // it.
        model.method_2828(stack, buffers.getBuffer(class_1921.method_23026(glow)), light, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);
        stack.method_22909();
    }

}
