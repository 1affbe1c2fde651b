package telretra.compat.canvas;

import net.minecraft.class_310;
import net.minecraft.class_368;
import net.minecraft.class_374;
import net.minecraft.class_4587;

/**
 * Presents a {@link ToastView} through the vanilla toast manager.
 */
public final class ToastWindow implements class_368 {
    private final ToastView view;

    /**
     * A single Frame is reused for every render of this toast.
     */
    private final Frame frame = new Frame();

    private ToastWindow(ToastView view) {
        this.view = view;
    }

    /** Hands a toast to the client's toast manager. */
    public static void show(class_310 client, ToastView view) {
        client.method_1566().method_1999(new ToastWindow(view));
    }

    @Override
    public class_369 method_1986(class_4587 graphics, class_374 manager, long elapsed) {
        view.render(new GuiCanvas(graphics, frame));
        // The toast is hidden once the elapsed time reaches displayMillis; until then it stays
        // shown.
        return elapsed >= view.displayMillis() ? class_369.field_2209 : class_369.field_2210;
    }
}
