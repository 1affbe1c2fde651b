/*
 * Base screen that hosts Telretra widgets inside the game's screen class. Each widget is wrapped
 * in a WidgetAdapter and tagged with a tab group. Keyboard stepping walks children ordered by that
 * group. Focus changes call the adapters' focus hooks unless stepping made the change. Rendering
 * builds a GuiCanvas over the shared Frame, lets subclasses draw, then flushes deferred tooltips.
 * Each input override first offers the event to an overridable hook and falls back to the
 * inherited handling only when the hook returns false.
 */
package telretra.compat.canvas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.jspecify.annotations.Nullable;

/** Screen base with the vanilla event surface used by Telretra UI. */
public abstract class TelretraScreen extends class_437 {
    /**
     * Maps each added widget to its adapter by identity, so remove and focus can find the adapter
     * again.
     */
    private final IdentityHashMap<TelretraWidget, WidgetAdapter> adapters = new IdentityHashMap<>();
    /**
     * Tab group of each child, adapters and edit boxes alike; a child missing here sorts as group
     * 0.
     */
    private final IdentityHashMap<class_364, Integer> groups = new IdentityHashMap<>();
    private final Frame frame = new Frame();

    /**
     * Pose being rendered. It is set only while method_25394 runs, so draw can forward it to the
     * inherited render.
     */
    private @Nullable class_4587 pose;
    /**
     * Mouse press being dispatched. It is held only during method_25402, so clickWidgets can
     * replay it.
     */
    private @Nullable MouseInput press;
    /**
     * Set by ignoreKey to skip the inherited handling of the current key press.
     */
    private boolean ignored;
    /**
     * True while stepping or setInitialFocus moves focus, which suppresses the focus-change
     * callbacks in method_25395.
     */
    private boolean stepping;

    protected TelretraScreen(class_2561 title) {
        super(title);
    }

    protected final void narrate(class_2561 text) {
        Narrations.say(field_22787, text);
    }

    protected final <T extends TelretraWidget> T add(T widget) {
        return add(widget, 0);
    }

    protected final <T extends TelretraWidget> T add(T widget, int tabGroup) {
        var adapter = adapt(widget, tabGroup);
        method_37063(adapter);
        return widget;
    }

    protected final <T extends TelretraWidget> T addInputOnly(T widget) {
        var adapter = adapt(widget, 0);
        method_25429(adapter);
        return widget;
    }

    private WidgetAdapter adapt(TelretraWidget widget, int tabGroup) {
        var adapter = new WidgetAdapter(widget, frame);
        // Every widget is attached to the one static host from WidgetAdapter, not to this screen.
        widget.attach(WidgetAdapter.HOST);
        adapters.put(widget, adapter);
        groups.put(adapter, tabGroup);
        return adapter;
    }

    protected final void remove(TelretraWidget widget) {
        var adapter = adapters.remove(widget);
        if (adapter != null) {
            // Focus is cleared through the override first, so the adapter gets its focus-off call
            // before it leaves the screen.
            if (method_25399() == adapter) {
                method_25395(null);
            }
            groups.remove(adapter);
            method_37066(adapter);
        }
    }

    // Text fields are vanilla edit boxes, added directly rather than through an adapter.
    protected final TextField add(TextField field, int tabGroup) {
        var box = field.box();
        groups.put(box, tabGroup);
        method_37063(box);
        return field;
    }

    protected final void focus(@Nullable TextField field) {
        method_25395(field == null ? null : field.box());
    }

    public final List<TelretraWidget> widgets() {
        List<TelretraWidget> widgets = new ArrayList<>();
        for (var child : method_25396()) {
            if (child instanceof WidgetAdapter adapter) {
                widgets.add(adapter.widget());
            }
        }
        return widgets;
    }

    protected final void closeScreen() {
        method_25419();
    }

    protected final void rebuild() {
        method_25395(null);
        // Clearing focus first gives the current holder its focus-off call before the children are
        // discarded. The override of method_37067 then also empties adapters and groups.
        method_37067();
        method_25426();
    }

    /**
     * Focuses the widget the way keyboard stepping does, without the focus-change callbacks.
     */
    protected final void setInitialFocus(TelretraWidget widget) {
        var adapter = adapters.get(widget);
        if (adapter != null) {
            // The previous holder gets its focus-off call here. stepping is then set so the new
            // focus is taken without callbacks.
            method_25395(null);
            stepping = true;
            try {
                // The adapter's own step decides whether it accepts focus, and only then is it
                // made the focused child.
                if (adapter.method_25407(true)) {
                    super.method_25395(adapter);
                }
            } finally {
                stepping = false;
            }
        }
    }

    protected void setInitialFocus() {
    }

    protected final void focus(TelretraWidget widget) {
        var adapter = adapters.get(widget);
        if (adapter != null) {
            method_25395(adapter);
        }
    }

    @Override
    protected void method_37067() {
        super.method_37067();
        // Adapters and groups are dropped together with the children, so no stale entry can be
        // looked up after a rebuild.
        adapters.clear();
        groups.clear();
    }

    @Override
    public void method_25395(@Nullable class_364 child) {
        var old = method_25399();
        // Callbacks run only for a real change made outside stepping: the old holder loses focus
        // first, then the new one gains it. Edit boxes are toggled directly.
        if (!stepping && old != child) {
            if (old instanceof WidgetAdapter adapter) {
                adapter.focusOff();
            } else if (old instanceof class_342 box) {
                box.method_1876(false);
            }
            if (child instanceof WidgetAdapter adapter) {
                adapter.focusOn();
            } else if (child instanceof class_342 box) {
                box.method_1876(true);
            }
        }
        super.method_25395(child);
    }

    @Override
    public boolean method_25407(boolean forward) {
        List<class_364> order = new ArrayList<>(method_25396());
        // The sort is stable, so children keep their insertion order within a group: all group 0
        // children come first, then group 1, and so on.
        order.sort(Comparator.comparingInt(entry -> groups.getOrDefault(entry, 0)));

        var focused = method_25399();
        stepping = true;
        try {
            // A focused child that can move focus within itself handles the step before the screen
            // moves on.
            if (focused != null && focused.method_25407(forward)) {
                return true;
            }

            // Forward from index 2 starts at 3. Backward starts at 2, so previous() yields index
            // 1. With nothing focused, forward starts at the first child and backward at the end.
            int at = order.indexOf(focused);
            int start;
            if (focused == null || at < 0) {
                start = forward ? 0 : order.size();
            } else {
                start = at + (forward ? 1 : 0);
            }

            var it = order.listIterator(start);
            while (forward ? it.hasNext() : it.hasPrevious()) {
                var child = forward ? it.next() : it.previous();
                // The first child that accepts focus in this direction becomes focused, set
                // through super so no callbacks fire.
                if (child.method_25407(forward)) {
                    super.method_25395(child);
                    return true;
                }
            }
            // When no child accepts, focus is cleared and the step reports false.
            super.method_25395(null);
            return false;
        } finally {
            // Reset in finally, so a throwing child cannot leave the focus callbacks switched off.
            stepping = false;
        }
    }

    /**
     * By default this forwards to the inherited render with the pose saved by method_25394.
     * Subclasses override it to paint through the canvas.
     */
    protected void draw(Canvas canvas, int mouseX, int mouseY, float partialTick) {
        var stack = pose;
        if (stack != null) {
            super.method_25394(stack, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void method_25394(class_4587 pose, int mouseX, int mouseY, float partialTick) {
        // The previous pose is restored afterwards, so a nested render does not leave this.pose
        // pointing at the inner stack.
        var outer = this.pose;
        this.pose = pose;
        try {
            // Background first, then subclass drawing, then deferred tooltips. Tooltips therefore
            // land on top, and clips left open are cleared before the next frame.
            method_25420(pose);
            draw(new GuiCanvas(pose, frame), mouseX, mouseY, partialTick);
            frame.flush(this);
        } finally {
            this.pose = outer;
        }
    }

    /**
     * Hook to rewrite a key event before dispatch; the default returns it unchanged.
     */
    protected KeyInput readKey(KeyInput input) {
        return input;
    }

    protected boolean keyPressed(KeyInput input) {
        return false;
    }

    /**
     * Returns false, so a keyPressed override can return ignoreKey() to decline the key and also
     * skip the inherited handling.
     */
    protected final boolean ignoreKey() {
        ignored = true;
        return false;
    }

    protected boolean charTyped(int codePoint, int modifiers) {
        return false;
    }

    protected boolean mouseClicked(MouseInput input) {
        return false;
    }

    /**
     * Replays the current press through the inherited click dispatch, letting a mouseClicked
     * override pass the click to widgets first. Outside a press it returns false.
     */
    protected final boolean clickWidgets() {
        var input = press;
        return input != null && super.method_25402(input.x(), input.y(), input.button());
    }

    protected boolean mouseReleased(MouseInput input) {
        return false;
    }

    protected boolean mouseDragged(MouseInput input, double dx, double dy) {
        return false;
    }

    protected boolean mouseWheel(double x, double y, double horizontal, double vertical) {
        return false;
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        // Any key press switches the canvas into keyboard navigation mode.
        Frame.keyboard = true;
        var input = readKey(Inputs.key(key, scancode, modifiers));
        // Reset before keyPressed so a flag left from an earlier key cannot suppress this one.
        ignored = false;
        // The inherited handling receives the key as rewritten by readKey, not the raw arguments.
        return keyPressed(input) || !ignored
                && super.method_25404(input.key(), input.scancode(), input.modifiers());
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        return charTyped(codePoint, modifiers) || super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // Clicks and mouse moves switch keyboard navigation mode off.
        Frame.keyboard = false;
        var input = Inputs.mouse(x, y, button);
        press = input;
        try {
            return mouseClicked(input) || super.method_25402(x, y, button);
        } finally {
            // Cleared in finally, so clickWidgets returns false outside a press.
            press = null;
        }
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        return mouseReleased(Inputs.mouse(x, y, button)) || super.method_25406(x, y, button);
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        return mouseDragged(Inputs.mouse(x, y, button), dx, dy)
                || super.method_25403(x, y, button, dx, dy);
    }

    @Override
    public boolean method_25401(double x, double y, double delta) {
        // The single wheel delta becomes the vertical amount, and the horizontal amount is always
        // 0.
        return mouseWheel(x, y, 0, delta) || super.method_25401(x, y, delta);
    }

    @Override
    public void method_16014(double x, double y) {
        Frame.keyboard = false;
        super.method_16014(x, y);
    }
}
