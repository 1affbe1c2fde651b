// Stands in for Minecraft's TextFieldWidget (Yarn client.gui.widget.TextFieldWidget, Mojang EditBox): a one-line
// box taking typed characters and backspace while focused and visible; draws its text while visible.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 implements class_364, class_4068, class_6379 {
    private final class_327 font;
    private int x;
    private final int y;
    private int width;
    private final int height;
    private class_2561 message;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener = value -> {
    };
    private boolean visible = true;
    private boolean focused;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_1852(String value) {
        this.text = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
        this.listener.accept(this.text);
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1880(int length) {
        this.maxLength = length;
        if (this.text.length() > length) {
            this.method_1852(this.text);
        }
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_1862(boolean visible) {
        this.visible = visible;
    }

    public void method_1876(boolean focused) {
        this.focused = focused;
    }

    public void method_16872(int x) {
        this.x = x;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!this.visible || !this.focused || this.text.length() >= this.maxLength) {
            return false;
        }
        // Appends at the end and takes any char; Minecraft inserts at the cursor and drops
        // characters that are not valid in chat.
        this.method_1852(this.text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Backspace removes the last character.
        if (!this.visible || !this.focused || keyCode != 259 || this.text.isEmpty()) {
            return false;
        }
        // Always the last character here; Minecraft deletes before the cursor.
        this.method_1852(this.text.substring(0, this.text.length() - 1));
        return true;
    }

    @Override
    public boolean method_25405(double mx, double my) {
        return this.visible && mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        return this.method_25405(mx, my);
    }

    @Override
    public boolean method_25407(boolean forward) {
        return this.visible && !this.focused;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        if (this.visible) {
            // Only the text is drawn, at a fixed inset, with no cursor or border, unlike
            // Minecraft's field.
            this.font.method_1729(matrices, this.text, this.x + 4, this.y + (this.height - 8) / 2, 0xFFE0E0E0);
        }
    }

    @Override
    public class_6380 method_37018() {
        return this.focused ? class_6380.field_33786 : class_6380.field_33784;
    }

    @Override
    public void method_37020(class_6382 builder) {
        builder.method_37034(class_6381.field_33788, this.message);
    }
}
