/*
 * Stacks child widgets along one axis and acts as a single widget for them. Positions and the
 * box's own size are recomputed on every add, spacing change, move and frame. Input is routed by
 * position, or to the focused child for keys. Focus works in two steps: offerFocus picks a child
 * index into pending, then setFocused consumes it, or falls back to a preferred or first focusable
 * child. Nested boxes recurse through the same calls, and narration forwards to the child with the
 * highest priority.
 */
package telretra.editor.gui;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.canvas.Host;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;
import telretra.compat.canvas.TelretraWidget;

/**
 * Widgets stacked in a column or a row, each with an indent and the space after it. The box is a
 * widget itself: it draws its children, hands them the input, and moves the keyboard focus
 * among them.
 */
public final class LinearBox extends AbstractTelretraWidget {

    /**
     * indent shifts the child across the box's direction; after adds space past it along the
     * direction.
     */
    private record Child(TelretraWidget widget, int indent, int after) {
    }

    private final boolean vertical;
    private final List<Child> children = new ArrayList<>();
    private int spacing;
    /**
     * Index into children of the child holding focus, or -1 when none does.
     */
    private int focused = -1;
    /**
     * Index picked by a successful offerFocus, waiting for the setFocused call that follows; -1
     * when none is waiting.
     */
    private int pending = -1;
    /**
     * May be a widget nested in a child box rather than a direct child.
     */
    private @Nullable TelretraWidget preferred;

    private LinearBox(final boolean vertical) {
        super(0, 0, 0, 0);
        this.vertical = vertical;
    }

    /** @return an empty column */
    public static LinearBox vertical() {
        return new LinearBox(true);
    }

    /** @return an empty row */
    public static LinearBox horizontal() {
        return new LinearBox(false);
    }

    /**
     * @param gap the space between children, in pixels
     * @return this box
     */
    public LinearBox spacing(final int gap) {
        this.spacing = gap;
        this.layout();
        return this;
    }

    /** Adds a child. @return the child */
    public <T extends TelretraWidget> T add(final T widget) {
        return this.add(widget, 0, 0);
    }

    /** Adds a child with extra space after it. @return the child */
    public <T extends TelretraWidget> T add(final T widget, final int after) {
        return this.add(widget, 0, after);
    }

    /**
     * Adds a child.
     *
     * @param indent the space before it, across the box's direction
     * @param after the extra space after it, along the box's direction
     * @return the child
     */
    public <T extends TelretraWidget> T add(final T widget, final int indent, final int after) {
        this.children.add(new Child(widget, indent, after));
        this.layout();
        return widget;
    }

    @Override
    public void setPosition(final int x, final int y) {
        super.setPosition(x, y);
        this.layout();
    }

    /** Places the children from the box's corner and sizes the box around them. */
    private void layout() {
        // In a column with child heights 10 and 20 and spacing 4, the first sits at y+0 and along
        // becomes 14. The second sits at y+14 and along ends at 34, since no spacing follows the
        // last child. The box's height is 34 and its width is the widest child plus its indent.
        int along = 0;
        int across = 0;
        for (int i = 0; i < this.children.size(); i++) {
            final Child child = this.children.get(i);
            final telretra.compat.canvas.Bounds size = child.widget().bounds();
            // Only children of this type can be moved; others are measured and counted but left
            // where they are.
            if (child.widget() instanceof AbstractTelretraWidget placed) {
                if (this.vertical) {
                    placed.setPosition(this.x() + child.indent(), this.y() + along);
                } else {
                    placed.setPosition(this.x() + along + child.indent(), this.y());
                }
            }
            // In a row the indent also widens the space the child takes; in a column it only
            // shifts the child sideways.
            along += (this.vertical ? size.height() : size.width() + child.indent()) + child.after()
                + (i + 1 < this.children.size() ? this.spacing : 0);
            across = Math.max(across, this.vertical ? size.width() + child.indent() : size.height());
        }
        super.setSize(this.vertical ? across : along, this.vertical ? along : across);
    }

    @Override
    public void attach(final Host host) {
        super.attach(host);
        this.children.forEach(child -> child.widget().attach(host));
    }

    @Override
    protected void renderWidget(final Canvas canvas, final int mouseX, final int mouseY, final float tickDelta) {
        // Re-stacking before each draw keeps children that changed size since the last layout from
        // overlapping.
        this.layout();
        for (final Child child : this.children) {
            if (child.widget().isVisible()) {
                child.widget().render(canvas, mouseX, mouseY, tickDelta);
            }
        }
    }

    //~ input

    @Override
    public boolean mouseClicked(final MouseInput input) {
        // The first visible child under the pointer that handles the click wins; later children
        // never see it.
        for (int i = 0; i < this.children.size(); i++) {
            final TelretraWidget child = this.children.get(i).widget();
            if (child.isVisible() && child.isMouseOver(input.x(), input.y()) && child.mouseClicked(input)) {
                // A child box is focused even when it reports nothing focusable.
                if (child.isFocusable() || child instanceof LinearBox) {
                    this.focusChild(i, null);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(final MouseInput input) {
        // Every child gets the release, not just the one under the pointer, so a child pressed
        // earlier still sees it after the pointer moves; |= keeps later children from being
        // skipped.
        boolean handled = false;
        for (final Child child : this.children) {
            handled |= child.widget().mouseReleased(input);
        }
        return handled;
    }

    @Override
    public boolean mouseDragged(final MouseInput input, final double dx, final double dy) {
        boolean handled = false;
        for (final Child child : this.children) {
            handled |= child.widget().mouseDragged(input, dx, dy);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double horizontal, final double vertical) {
        for (final Child child : this.children) {
            if (child.widget().isMouseOver(x, y) && child.widget().mouseScrolled(x, y, horizontal, vertical)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(final KeyInput input) {
        // Without a focused child, keys go unhandled.
        return this.focused >= 0 && this.children.get(this.focused).widget().keyPressed(input);
    }

    //~ focus

    @Override
    public boolean isFocusable() {
        return this.children.stream().anyMatch(child -> child.widget().isFocusable()
            || child.widget() instanceof LinearBox box && box.isFocusable());
    }

    @Override
    public boolean isFocused() {
        return this.focused >= 0 && this.children.get(this.focused).widget().isFocused();
    }

    @Override
    public boolean offerFocus(final FocusMove move) {
        // Cleared first so a refused offer leaves no stale index for the next setFocused.
        this.pending = -1;
        if (!this.isActive() || !this.isVisible()) {
            return false;
        }
        // The axis decides the direction: a column steps on DOWN and UP, a row on RIGHT and LEFT;
        // the other two arrows are cross-axis moves.
        final boolean forward = this.vertical
            ? move == FocusMove.NEXT || move == FocusMove.DOWN
            : move == FocusMove.NEXT || move == FocusMove.RIGHT;
        final boolean backward = this.vertical
            ? move == FocusMove.PREVIOUS || move == FocusMove.UP
            : move == FocusMove.PREVIOUS || move == FocusMove.LEFT;
        if (this.focused >= 0) {
            final TelretraWidget current = this.children.get(this.focused).widget();
            // A focused nested box gets the first chance to move focus within itself before this
            // box steps to a sibling.
            if (current instanceof LinearBox && current.offerFocus(move)) {
                this.pending = this.focused;
                return true;
            }
            // A cross-axis move the focused child cannot take is refused here, leaving it to an
            // enclosing box.
            if (!forward && !backward) {
                return false;
            }
        } else if (!forward && !backward) {
            // With nothing focused, a cross-axis move searches from the first child.
            return this.offerFrom(0, 1, move);
        }
        final int step = backward ? -1 : 1;
        // With three children and child 1 focused, a backward move searches from 0 downward; with
        // none focused it starts from 2.
        final int from = this.focused >= 0 ? this.focused + step : backward ? this.children.size() - 1 : 0;
        return this.offerFrom(from, step, move);
    }

    private boolean offerFrom(final int from, final int step, final FocusMove move) {
        // The search stops at either end without wrapping, so an enclosing box can carry focus
        // onward.
        for (int i = from; i >= 0 && i < this.children.size(); i += step) {
            final TelretraWidget child = this.children.get(i).widget();
            if (child.isVisible() && child.offerFocus(move)) {
                this.pending = i;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFocused(final boolean focus, @Nullable final FocusMove via) {
        if (!focus) {
            if (this.focused >= 0) {
                this.children.get(this.focused).widget().setFocused(false, null);
            }
            this.focused = -1;
            return;
        }
        // pending is reset before use so a later setFocused with no new offer falls back to
        // preferredIndex.
        int target = this.pending;
        this.pending = -1;
        if (target < 0) {
            target = this.preferredIndex();
        }
        if (target >= 0) {
            this.focusChild(target, via);
        }
    }

    /** The child focus goes to when the box is entered without a direction. */
    private int preferredIndex() {
        // First pass finds the child that is, or contains, the preferred widget; with no
        // preference it matches nothing. The second pass takes the first visible, active child
        // that can hold focus.
        for (int i = 0; i < this.children.size(); i++) {
            final TelretraWidget child = this.children.get(i).widget();
            if (child == this.preferred || child instanceof LinearBox box && box.holds(this.preferred)) {
                return i;
            }
        }
        for (int i = 0; i < this.children.size(); i++) {
            final TelretraWidget child = this.children.get(i).widget();
            if (child.isVisible() && child.isActive() && (child.isFocusable() || child instanceof LinearBox box
                && box.isFocusable())) {
                return i;
            }
        }
        return -1;
    }

    private void focusChild(final int index, @Nullable final FocusMove via) {
        // Focusing the child already focused does not unfocus it first.
        if (this.focused >= 0 && this.focused != index) {
            this.children.get(this.focused).widget().setFocused(false, null);
        }
        final TelretraWidget child = this.children.get(index).widget();
        // Entering with a direction resets an already focused child, so the setFocused(true, via)
        // below starts from an unfocused state; a child box then uses its own pending choice.
        if (child.isFocused() && via != null) {
            child.setFocused(false, null);
        }
        this.focused = index;
        child.setFocused(true, via);
    }

    /** Where focus goes when the box is entered without a direction. */
    void prefer(@Nullable final TelretraWidget widget) {
        // Each nested box keeps the widget only if it holds it, so just the boxes on the path down
        // to the widget keep a preference.
        this.preferred = widget;
        for (final Child child : this.children) {
            if (child.widget() instanceof LinearBox box) {
                box.prefer(box.holds(widget) ? widget : null);
            }
        }
    }

    /** Focuses a widget inside the box. @return whether the box holds it */
    boolean focus(final TelretraWidget widget) {
        for (int i = 0; i < this.children.size(); i++) {
            final TelretraWidget child = this.children.get(i).widget();
            if (child == widget) {
                this.focusChild(i, null);
                return true;
            }
            // For a nested box, the old sibling is unfocused and the index set here; the inner
            // box's own focus call then focuses the widget inside it.
            if (child instanceof LinearBox box && box.holds(widget)) {
                if (this.focused >= 0 && this.focused != i) {
                    this.children.get(this.focused).widget().setFocused(false, null);
                }
                this.focused = i;
                return box.focus(widget);
            }
        }
        return false;
    }

    /** @return whether the widget is in this box, at any depth */
    boolean holds(@Nullable final TelretraWidget widget) {
        for (final Child child : this.children) {
            if (child.widget() == widget || child.widget() instanceof LinearBox box && box.holds(widget)) {
                return true;
            }
        }
        return false;
    }

    /** @return the focused widget at the deepest level, or null */
    @Nullable TelretraWidget focusedLeaf() {
        if (this.focused < 0) {
            return null;
        }
        final TelretraWidget child = this.children.get(this.focused).widget();
        // Descends through nested boxes; a leaf that no longer reports focus yields null.
        return child instanceof LinearBox box ? box.focusedLeaf() : child.isFocused() ? child : null;
    }

    //~ narration

    @Override
    public Priority narrationPriority() {
        // The highest priority among the children; NONE for an empty box.
        Priority best = Priority.NONE;
        for (final Child child : this.children) {
            final Priority priority = child.widget().narrationPriority();
            if (priority.compareTo(best) > 0) {
                best = priority;
            }
        }
        return best;
    }

    @Override
    protected void narrateWidget(final Narration out) {
        TelretraWidget best = null;
        for (final Child child : this.children) {
            // The strict comparison keeps the earlier child when two share the highest priority.
            if (child.widget().narrationPriority() != Priority.NONE
                && (best == null || child.widget().narrationPriority().compareTo(best.narrationPriority()) > 0)) {
                best = child.widget();
            }
        }
        if (best != null) {
            best.narrate(out);
        }
    }
}
