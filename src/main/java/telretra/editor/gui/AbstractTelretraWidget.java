package telretra.editor.gui;

import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Bounds;
import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.canvas.Host;
import telretra.compat.canvas.Narration;
import telretra.compat.canvas.TelretraWidget;

/**
 * The {@link TelretraWidget} contract with the state every widget carries already written:
 * bounds, visibility, activity, hover, focus, the tooltip and the narrated state.
 * Subclasses keep what they actually do — rendering, clicking and narration.
 */
public abstract class AbstractTelretraWidget implements TelretraWidget {

    /** Stand-in until a host is attached. */
    private static final Host NO_HOST = () -> {};

    /**
     * Coordinates are in screen pixels; nothing checks width or height for being negative.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean visible = true;
    private boolean active = true;
    private boolean focused;
    private boolean hovered;
    /**
     * A placeholder host stands here so host() is never null before attach.
     */
    private Host host = NO_HOST;

    private final TooltipHolder tooltip = new TooltipHolder();

    protected AbstractTelretraWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /* ----------------------------------------------------------------- state */

    public final int x() { return x; }

    public final int y() { return y; }

    public int width() { return width; }

    public int height() { return height; }

    public final int right() { return x() + width(); }

    public final int bottom() { return y() + height(); }

    /** Moves the widget. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Resizes the widget. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bounds bounds() {
        // Built on every call from the overridable accessors, so a subclass that reports its own
        // size is respected.
        return new Bounds(x(), y(), width(), height());
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isActive() {
        // Inactive includes invisible.
        return visible && active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isHovered() {
        return hovered;
    }

    /** True for either pointer or keyboard — the condition most widgets branch their drawing on. */
    public final boolean isHoveredOrFocused() {
        return hovered || focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused, @Nullable FocusMove via) {
        this.focused = focused;
    }

    @Override
    public void attach(Host host) {
        this.host = host;
    }

    protected final Host host() {
        return host;
    }

    /* ------------------------------------------------------------- tooltip */

    /** The same description for whoever sees it and whoever hears it. */
    public final void setTooltip(@Nullable class_2561 message) {
        tooltip.set(message);
    }

    public final void setTooltip(@Nullable class_2561 message, @Nullable class_2561 narration) {
        tooltip.set(message, narration);
    }

    /* ----------------------------------------------------------- hit-test */

    /** Whether a point sits on the widget's own area. The one rule {@code isMouseOver} answers from. */
    protected boolean isInside(double mouseX, double mouseY) {
        return bounds().contains(mouseX, mouseY);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Inactive and invisible widgets do not take the pointer, even when it is over their area.
        return isActive() && isInside(mouseX, mouseY);
    }

    /* -------------------------------------------------------------- render */

    @Override
    public final void render(Canvas canvas, int mouseX, int mouseY, float tickDelta) {
        // Invisible widgets keep their last hover state, since it is only refreshed on the line
        // below.
        if (!visible) return;
        // Hover also needs the point to be inside the canvas, so a widget scrolled or clipped out
        // of view is not hovered.
        hovered = canvas.contains(mouseX, mouseY) && isInside(mouseX, mouseY);
        renderWidget(canvas, mouseX, mouseY, tickDelta);
        // Refreshed after drawing, with the hover just computed.
        tooltip.refresh(canvas, mouseX, mouseY, hovered, focused, bounds());
    }

    /** Draws the widget; {@link #render} has already decided it is visible and refreshed {@code isHovered()}. */
    protected abstract void renderWidget(Canvas canvas, int mouseX, int mouseY, float tickDelta);

    /* ------------------------------------------------------------ narration */

    @Override
    public Priority narrationPriority() {
        // Focus outranks hover, so keyboard users hear the focused widget.
        if (focused) return Priority.FOCUSED;
        return hovered ? Priority.HOVERED : Priority.NONE;
    }

    @Override
    public final void narrate(Narration out) {
        // The widget's own narration always comes before its tooltip.
        narrateWidget(out);
        tooltip.narrate(out);
    }

    /** Adds whatever the widget contributes to the narration; the tooltip is added after it. */
    protected void narrateWidget(Narration out) {
    }
}
