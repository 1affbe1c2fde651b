// Stands in for Minecraft's Screen (Yarn client.gui.screen.Screen, Mojang Screen): holds its children, hands key,
// character and mouse input to the focused child or the child under the pointer, Tab moves focus, Esc closes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public abstract class class_437 implements class_364, class_4068 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private @Nullable class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return this.title;
    }

    /** Sets the client, size and font, clears the children, then runs {@link #method_25426}. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_37067();
        this.method_25395(null);
        this.method_25426();
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25422() {
        return true;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        this.drawables.add(child);
        this.children.add(child);
        return child;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        this.children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) {
            this.drawables.remove(drawable);
        }
        this.children.remove(child);
    }

    protected void method_37067() {
        this.drawables.clear();
        this.children.clear();
    }

    public List<? extends class_364> method_25396() {
        return this.children;
    }

    public @Nullable class_364 method_25399() {
        return this.focused;
    }

    public void method_25395(@Nullable class_364 child) {
        this.focused = child;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(this.drawables)) {
            drawable.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws nothing here; the game fills the background with a dark gradient over a world, or a
     * dirt texture otherwise.
     */
    public void method_25420(class_4587 matrices) {
    }

    /** Draws the lines as a tooltip next to the pointer. */
    public void method_25417(class_4587 matrices, List<? extends class_5481> lines, int x, int y) {
        // Draws plain text lines only, with no background box and no shift to keep the tooltip on
        // screen as the game does.
        for (int i = 0; i < lines.size(); i++) {
            this.field_22793.method_27517(matrices, lines.get(i), x + 12, y - 12 + i * 10, 0xFFFFFFFF);
        }
    }

    public void method_32634(class_4587 matrices, List<class_2561> lines, Optional<?> data, int x, int y) {
        // The extra tooltip data is ignored here; the game draws it as a component.
        this.method_25417(matrices, lines.stream().map(class_2561::method_30937).toList(), x, y);
    }

    public List<class_2561> method_25408(class_1799 stack) {
        // Only the stack's name here; the game gives the full item tooltip for the client's player
        // and tooltip setting.
        return List.of(stack.method_7964());
    }

    private Optional<class_364> hovered(double x, double y) {
        return this.children.stream().filter(child -> child.method_25405(x, y)).findFirst();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        if (keyCode == 258) {
            // Shift is read from the modifier bits here; the game checks whether a shift key is
            // held.
            boolean forward = (modifiers & 1) == 0;
            if (!this.method_25407(forward)) {
                this.method_25407(forward);
            }
            return false;
        }
        return this.focused != null && this.focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return this.focused != null && this.focused.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        for (class_364 child : List.copyOf(this.children)) {
            if (child.method_25402(x, y, button)) {
                this.method_25395(child);
                if (button == 0) {
                    this.dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        this.dragging = false;
        return this.hovered(x, y).filter(child -> child.method_25406(x, y, button)).isPresent();
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        return this.focused != null && this.dragging && button == 0
                && this.focused.method_25403(x, y, button, dx, dy);
    }

    @Override
    public boolean method_25401(double x, double y, double amount) {
        return this.hovered(x, y).filter(child -> child.method_25401(x, y, amount)).isPresent();
    }

    /** Moves focus to the next child that takes it; false at the end of the list. */
    @Override
    public boolean method_25407(boolean forward) {
        if (this.focused != null && this.focused.method_25407(forward)) {
            return true;
        }
        int at = this.children.indexOf(this.focused);
        int start = at < 0 ? (forward ? 0 : this.children.size() - 1) : at + (forward ? 1 : -1);
        for (int i = start; i >= 0 && i < this.children.size(); i += forward ? 1 : -1) {
            class_364 child = this.children.get(i);
            if (child.method_25407(forward)) {
                this.method_25395(child);
                return true;
            }
        }
        this.method_25395(null);
        return false;
    }
}
