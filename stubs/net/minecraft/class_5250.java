// Stands in for Minecraft's MutableText (Yarn text.MutableText, Mojang MutableComponent).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final Content content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(Content content) {
        this.content = content;
    }

    /** A text of the same content, style and children (for the Mojang-named MutableComponent). */
    protected class_5250(class_5250 text) {
        this(text.content);
        this.style = text.style;
        this.siblings.addAll(text.siblings);
    }

    public class_5250 method_10852(class_2561 sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String literal) {
        return this.method_10852(class_2561.method_43470(literal));
    }

    public class_5250 method_27692(class_124 formatting) {
        this.style = this.style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> update) {
        this.style = update.apply(this.style);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** Takes the unset style fields from {@code parent}. */
    public class_5250 method_27696(class_2583 parent) {
        this.style = this.style.withParent(parent);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(this.content);
        copy.style = this.style;
        copy.siblings.addAll(this.siblings);
        return copy;
    }

    @Override
    public class_2583 method_10866() {
        return this.style;
    }

    /** The content, then the children. */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(this.content.render());
        for (class_2561 sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** The content in this style, then each child in its style filled from this one. */
    @Override
    public class_5481 method_30937() {
        class_5481 ordered = class_2477.ordered(this.content.render(), this.style);
        for (class_2561 sibling : this.siblings) {
            class_5481 child = sibling instanceof class_5250 mutable
                    ? mutable.method_27661().method_27696(this.style).method_30937()
                    : class_2477.ordered(sibling.getString(), sibling.method_10866().withParent(this.style));
            ordered = class_5481.method_30742(ordered, child);
        }
        return ordered;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_5250 text && text.content.equals(this.content)
                && text.style.equals(this.style) && text.siblings.equals(this.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.content, this.style, this.siblings);
    }

    @Override
    public String toString() {
        // Returns the plain string, while Minecraft's MutableText.toString describes the content,
        // style and siblings.
        return this.getString();
    }

    /** What a text node holds before its children. */
    sealed interface Content {
        String render();
    }

    record Literal(String text) implements Content {
        @Override
        public String render() {
            return this.text;
        }
    }

    record Keybind(String key) implements Content {
        @Override
        public String render() {
            return class_304.method_1419(this.key).get().getString();
        }
    }

    record Translatable(String key, Object[] args) implements Content {
        /** The translation with its arguments filled in; the key when there is no translation. */
        @Override
        public String render() {
            String format = class_2477.method_10517().translate(this.key);
            StringBuilder out = new StringBuilder();
            Matcher matcher = ARGUMENT.matcher(format);
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                out.append(format, end, matcher.start());
                end = matcher.end();
                String kind = matcher.group(2);
                if ("%".equals(kind)) {
                    out.append('%');
                } else if ("s".equals(kind)) {
                    int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                    // An index outside the arguments keeps its raw placeholder here, while
                    // Minecraft's TranslatableTextContent shows the whole format string unfilled.
                    out.append(index >= 0 && index < this.args.length ? argument(this.args[index]) : matcher.group());
                } else {
                    // Other kinds, such as %d or a lone % at the end, are copied as written; in
                    // Minecraft they also make the whole format string show unfilled.
                    out.append(matcher.group());
                }
            }
            return out.append(format.substring(end)).toString();
        }

        private static String argument(Object arg) {
            return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Translatable that && that.key.equals(this.key) && Arrays.equals(that.args, this.args);
        }

        @Override
        public int hashCode() {
            return 31 * this.key.hashCode() + Arrays.hashCode(this.args);
        }
    }
}
