package telretra.editor.gui;

import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Narration;
import telretra.compat.text.Texts;

/**
 * A button that cycles through a fixed set of values rather than doing one thing — the shape
 * of every on/off toggle and every enum-valued option.
 *
 * <p>The three facts that vary are given to a builder: the values, how each reads, and how
 * it explains itself when hovered.
 *
 * <p>Click and scroll both cycle; a press with shift held steps backwards.
 */
public final class ChoiceButton<T> extends PushButton {

    /** Collects the values, labels and tooltip for a button. */
    public static final class Builder<T> {

        private final Function<T, class_2561> label;
        private final T initial;
        private List<T> values;
        @Nullable private Function<T, @Nullable class_2561> tooltip;
        private boolean valueOnly;

        private Builder(Function<T, class_2561> label, T initial) {
            this.label = label;
            this.initial = initial;
            // With no values given, the only value is the initial one, so cycling stays on it.
            this.values = List.of(initial);
        }

        public Builder<T> values(List<T> values) {
            // Copied so later changes to the caller's list cannot reach the button; values must be
            // non-empty, or construction fails.
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> tooltip(Function<T, @Nullable class_2561> tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** Names the value rather than naming it against the option: for values that say for themselves what they are. */
        public Builder<T> valueOnly() {
            this.valueOnly = true;
            return this;
        }

        public ChoiceButton<T> build(int x, int y, int width, int height, class_2561 name, OnChange<T> onChange) {
            return new ChoiceButton<>(this, x, y, width, height, name, onChange);
        }
    }

    /** Notified after the value has advanced, so the listener reads the value just chosen. */
    public interface OnChange<T> {

        void changed(ChoiceButton<T> button, T value);
    }

    public static <T> Builder<T> builder(Function<T, class_2561> label, T initial) {
        return new Builder<>(label, initial);
    }

    /** An on/off toggle. */
    public static Builder<Boolean> onOff(boolean initial) {
        return new Builder<Boolean>(value -> Texts.translatable(value ? "options.on" : "options.off"), initial)
                .values(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    private final class_2561 name;
    private final List<T> values;
    private final Function<T, class_2561> label;
    @Nullable private final Function<T, @Nullable class_2561> tooltip;
    private final boolean valueOnly;
    private final OnChange<T> onChange;

    private int index;
    private T value;

    private ChoiceButton(Builder<T> builder, int x, int y, int width, int height, class_2561 name,
            OnChange<T> onChange) {
        super(x, y, width, height, Texts.empty());
        this.name = name;
        this.values = builder.values;
        this.label = builder.label;
        this.tooltip = builder.tooltip;
        this.valueOnly = builder.valueOnly;
        this.onChange = onChange;

        // A starting value outside the list falls back to the first entry.
        int start = values.indexOf(builder.initial);
        // indexOf returns -1 when the value is missing, which becomes 0.
        this.index = Math.max(start, 0);
        this.value = values.get(index);
        refresh();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        int found = values.indexOf(value);
        if (found >= 0) {
            index = found;
            this.value = value;
            refresh();
        }
    }

    private class_2561 fullName(T v) {
        return Texts.translatable("options.generic_value", name, label.apply(v));
    }

    private void refresh() {
        setMessage(valueOnly ? label.apply(value) : fullName(value));
        @Nullable Function<T, @Nullable class_2561> tooltip = this.tooltip;
        setTooltip(tooltip == null ? null : tooltip.apply(value));
    }

    private void cycle(int step) {
        // floorMod wraps both ways: going back from 0 over 3 values lands on 2.
        index = Math.floorMod(index + step, values.size());
        value = values.get(index);
        refresh();
        // The listener runs after refresh, so the label already shows the new value.
        onChange.changed(this, value);
    }

    @Override
    protected void onPress(boolean shift) {
        // The flag is PushButton's shift state, so a shift-press steps backward.
        cycle(shift ? -1 : 1);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling up steps back and down steps forward; any scroll is consumed, even a zero one.
        if (vertical > 0) {
            cycle(-1);
        } else if (vertical < 0) {
            cycle(1);
        }
        return true;
    }

    @Override
    protected void narrateWidget(Narration out) {
        // A value-only label is narrated with the option's name, so a listener still hears which
        // option it is.
        out.add(Narration.Kind.TITLE, Texts.translatable("gui.narrate.button",
                valueOnly ? fullName(value) : getMessage()));
        if (!isActive()) return;
        // The usage hint previews the value the next press would choose.
        class_2561 next = valueOnly ? label.apply(next()) : fullName(next());
        out.add(Narration.Kind.USAGE, Texts.translatable(isFocused()
                ? "narration.cycle_button.usage.focused" : "narration.cycle_button.usage.hovered", next));
    }

    private T next() {
        return values.get(Math.floorMod(index + 1, values.size()));
    }
}
