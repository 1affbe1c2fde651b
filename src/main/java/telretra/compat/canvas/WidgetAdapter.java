package telretra.compat.canvas;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4587;
import net.minecraft.class_6379;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.jspecify.annotations.Nullable;

/**
 * Presents one {@link TelretraWidget} to the vanilla screen: drawing, input
 * events, focus traversal and narration are forwarded to the widget.
 *
 * <p>Tab traversal arrives as {@link FocusMove#NEXT}/{@link FocusMove#PREVIOUS};
 * arrow keys the widget does not consume are offered as directional moves.
 */
final class WidgetAdapter implements class_4068, class_364, class_6379 {

    /** Plays a UI sound through the client's sound manager. */
    static final Host HOST = () -> class_310.method_1551()
        .method_1483()
        .method_4873(class_1109.method_4758(class_3417.field_15015, 1.0f));

    private final TelretraWidget widget;

    private final Frame frame;

    WidgetAdapter(TelretraWidget widget, Frame frame) {
        this.widget = widget;
        this.frame = frame;
    }

    TelretraWidget widget() {
        return widget;
    }

    /** Focuses the widget with no traversal direction. */
    void focusOn() {
        widget.setFocused(true, null);
    }

    void focusOff() {
        widget.setFocused(false, null);
    }

    @Override
    public void method_25394(class_4587 graphics, int mouseX, int mouseY, float delta) {
        if (widget.isVisible()) {
            widget.render(new GuiCanvas(graphics, frame), mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return widget.isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks are only forwarded when the pointer is over the widget. Releases, drags and
        // scrolls are forwarded regardless, so a drag that started here still ends here.
        return widget.isMouseOver(mouseX, mouseY)
            && widget.mouseClicked(Inputs.mouse(mouseX, mouseY, button));
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return widget.mouseReleased(Inputs.mouse(mouseX, mouseY, button));
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return widget.mouseDragged(Inputs.mouse(mouseX, mouseY, button), deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double vertical) {
        // The engine supplies only a vertical scroll amount, so horizontal is always passed as
        // zero.
        return widget.mouseScrolled(mouseX, mouseY, 0.0, vertical);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        if (widget.keyPressed(Inputs.key(key, scanCode, modifiers))) {
            return true;
        }

        // Arrow keys only move focus when the widget did not consume the key and is focused. A
        // declined arrow keeps focus, because wrapsWhenDeclined is false.
        FocusMove offer = arrow(key);
        return offer != null && widget.isFocused() && step(offer, false);
    }

    private static @Nullable FocusMove arrow(int key) {
        return switch (key) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> FocusMove.RIGHT;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> FocusMove.LEFT;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> FocusMove.DOWN;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> FocusMove.UP;
            default -> null;
        };
    }

    /**
     * Tab traversal: a focused widget gives up focus whether or not it takes
     * the move.
     */
    @Override
    public boolean method_25407(boolean forward) {
        return step(forward ? FocusMove.NEXT : FocusMove.PREVIOUS, true);
    }

    /**
     * Offers focus to the widget. A focused widget loses focus when it takes the
     * move, or when it declines and {@code wrapsWhenDeclined} is set; a taken
     * move focuses it again with the direction.
     */
    private boolean step(FocusMove direction, boolean wrapsWhenDeclined) {
        // The focus state is read before offering, so only a widget that already had focus gives
        // it up.
        boolean was = widget.isFocused();
        boolean took = widget.offerFocus(direction);
        if (was && (took || wrapsWhenDeclined)) {
            // Clearing focus before refocusing lets the widget see a fresh focus event that
            // carries the direction.
            widget.setFocused(false, null);
        }
        if (took) {
            widget.setFocused(true, direction);
        }
        return took;
    }

    @Override
    public class_6379.class_6380 method_37018() {
        return switch (widget.narrationPriority()) {
            case NONE -> class_6379.class_6380.field_33784;
            case HOVERED -> class_6379.class_6380.field_33785;
            case FOCUSED -> class_6379.class_6380.field_33786;
        };
    }

    @Override
    public boolean method_37303() {
        return widget.isActive();
    }

    @Override
    public void method_37020(class_6382 builder) {
        widget.narrate(new Narrator(builder));
    }

    private record Narrator(class_6382 builder) implements Narration {

        @Override
        public void add(Narration.Kind kind, class_2561 text) {
            builder.method_37034(
                switch (kind) {
                    case TITLE -> class_6381.field_33788;
                    case POSITION -> class_6381.field_33789;
                    case HINT -> class_6381.field_33790;
                    case USAGE -> class_6381.field_33791;
                },
                text
            );
        }

        @Override
        public Narration nest() {
            return new Narrator(builder.method_37031());
        }
    }
}
