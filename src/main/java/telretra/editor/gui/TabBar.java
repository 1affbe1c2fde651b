package telretra.editor.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Bounds;
import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;
import telretra.compat.canvas.TelretraWidget;
import telretra.compat.text.Texts;

/**
 * A row of tab strips, used both as a header strip spanning the window and as a page's own
 * inline tab row.
 *
 * <p>The selected tab is filled with the menu background and its title underlined. Tabs can be
 * enabled or disabled individually; a disabled tab is drawn greyed out in {@value #DISABLED_COLOUR},
 * refuses clicks and is skipped when cycling with the keyboard.
 *
 * <p>The header strip is laid out by {@link #arrange} and draws separator rules to either side of
 * the tabs; the {@linkplain #row(List, int, int, int, int, IntConsumer) inline form} is placed by its
 * caller and draws no separators.
 */
public final class TabBar extends AbstractTelretraWidget {

    /** The height of the tab strip, in pixels. */
    public static final int HEIGHT = 24;

    private static final int MAX_WIDTH = 400;
    private static final int MARGIN = 14;
    /**
     * Marks no tab for the selected, focused and pending states alike, and doubles as the no-digit
     * and no-result value of the key helpers.
     */
    private static final int NONE = -1;
    private static final int DISABLED_COLOUR = 0xFFA0A0A0;
    private static final int WHITE = 0xFFFFFFFF;
    private static final class_2960 HEADER_SEPARATOR = new class_2960("textures/gui/header_separator.png");
    private static final class_2960 MENU_BACKGROUND = new class_2960("textures/gui/menu_background.png");
    private static final class_2960 TAB_SELECTED = new class_2960("widget/tab_selected");
    private static final class_2960 TAB = new class_2960("widget/tab");
    private static final class_2960 TAB_SELECTED_HIGHLIGHTED = new class_2960("widget/tab_selected_highlighted");
    private static final class_2960 TAB_HIGHLIGHTED = new class_2960("widget/tab_highlighted");

    private final List<class_2561> titles;
    private final IntConsumer onSelected;
    private final boolean[] enabled;
    private final boolean[] hovered;
    private final boolean separated;
    private int selected = NONE;
    /** The focused tab, or {@link #NONE}; doubles as its keyboard-navigation state. */
    private int focusedTab = NONE;
    /** A keyboard-arrow target held until focus is granted. */
    private int pending = NONE;
    private int tabWidth;
    private int screenWidth;

    /**
     * Creates a header tab bar laid out over a {@code width}-pixel window.
     *
     * @param titles the tab titles, in display order
     * @param width the width of the window, in pixels
     * @param onSelected called with a tab's index when it is selected
     */
    public TabBar(final List<class_2561> titles, final int width, final IntConsumer onSelected) {
        this(titles, onSelected, HEIGHT, true);
        this.arrange(width);
    }

    private TabBar(final List<class_2561> titles, final IntConsumer onSelected, final int height, final boolean separated) {
        super(0, 0, 0, height);
        // Copied so later edits to the caller's list cannot desync the title count from the
        // enabled and hovered arrays sized here.
        this.titles = List.copyOf(titles);
        this.onSelected = onSelected;
        this.separated = separated;
        this.enabled = new boolean[this.titles.size()];
        this.hovered = new boolean[this.titles.size()];
        // Every tab starts enabled.
        Arrays.fill(this.enabled, true);
    }

    /**
     * Creates a compact, inline tab row for a page's own content.
     *
     * <p>Unlike {@link #TabBar(List, int, IntConsumer)}, the row is placed at the given position
     * and draws no separator rules. Every tab is the same {@code tabWidth} wide.
     *
     * @param titles the tab titles, in display order
     * @param x the row's left edge, in pixels
     * @param y the row's top edge, in pixels
     * @param tabWidth the width of each tab, in pixels
     * @param height the row's height, in pixels
     * @param onSelected called with a tab's index when it is selected
     */
    public static TabBar row(final List<class_2561> titles, final int x, final int y, final int tabWidth, final int height, final IntConsumer onSelected) {
        final TabBar row = new TabBar(titles, onSelected, height, false);
        row.tabWidth = tabWidth;
        row.setPosition(x, y);
        // The row's width is exactly the tabs laid side by side.
        row.setSize(tabWidth * row.titles.size(), height);
        return row;
    }

    /**
     * The number of tabs the bar holds.
     *
     * @return the tab count
     */
    public int count() {
        return this.titles.size();
    }

    /**
     * The index of the selected tab, or {@code -1} when nothing has been chosen yet.
     *
     * <p>This differs from the <em>focused</em> tab, which is the one keyboard navigation rests on.
     *
     * @return the selected tab index, or {@code -1}
     */
    public int selected() {
        return this.selected;
    }

    /**
     * Lays the tabs out, centred across a window {@code screenWidth} pixels wide.
     *
     * <p>The tab height is fixed, but the tab width is recomputed from the current window width.
     *
     * @param screenWidth the width of the window, in pixels
     */
    public void arrange(final int screenWidth) {
        this.screenWidth = screenWidth;
        // The strip is capped at 400 pixels and inset 14 pixels per side, so a 1000-pixel window
        // gives 372.
        final int strip = Math.min(MAX_WIDTH, screenWidth) - MARGIN * 2;
        // With three tabs over 372 pixels, 124 is already even; 373 over two would give 186. An
        // empty title list divides by zero here.
        this.tabWidth = roundUpToEven(strip / this.titles.size());
        // Centres the strip; the x is rounded up to even as well, e.g. (1000 - 372) / 2 = 314.
        this.setPosition(roundUpToEven((screenWidth - strip) / 2), 0);
        this.setSize(this.tabWidth * this.titles.size(), this.height());
    }

    /**
     * Rounds up to the next even number.
     *
     * @param value the value to adjust
     * @return the next even number, or {@code value} when it is already even
     */
    private static int roundUpToEven(final int value) {
        // Ceiling division by two through floorDiv on the negated value, then doubled: 7 gives 8,
        // -3 gives -2.
        return -Math.floorDiv(-value, 2) * 2;
    }

    /**
     * Selects a tab.
     *
     * <p>While a tab is focused, focus moves to the given tab as well.
     *
     * @param index the tab index
     * @param sound whether a click sound plays when the selection changes
     */
    public void select(final int index, final boolean sound) {
        // While a tab holds focus, selection goes through focusTab so the focused and selected
        // tabs stay the same; a disabled target then takes focus but not selection.
        if (this.focusedTab != NONE) {
            this.focusTab(index);
        } else if (this.enabled[index]) {
            this.setSelected(index, sound);
        }
    }

    /**
     * Enables or disables the tab at a given index.
     *
     * <p>A disabled tab greys out, refuses clicks and the keyboard skips over it. Indices out of
     * range are ignored.
     *
     * @param index the tab index
     * @param enabled {@code true} to enable the tab
     */
    public void setTabEnabled(final int index, final boolean enabled) {
        if (index >= 0 && index < this.enabled.length) {
            this.enabled[index] = enabled;
        }
    }

    private void setSelected(final int index, final boolean sound) {
        // Re-selecting the current tab plays no sound and does not call the listener.
        if (this.selected == index) {
            return;
        }
        this.selected = index;
        if (sound) {
            this.host().playClick();
        }
        this.onSelected.accept(index);
    }

    private void focusTab(final int index) {
        this.focusedTab = index;
        if (this.enabled[index]) {
            this.setSelected(index, true);
        }
    }

    private int tabX(final int index) {
        return this.x() + index * this.tabWidth;
    }

    @Override
    protected void renderWidget(final Canvas canvas, final int mouseX, final int mouseY, final float partialTick) {
        if (this.separated) {
            final int separatorY = this.y() + this.height() - 2;
            // The left run spans from the window's left edge up to the first tab.
            canvas.texture(HEADER_SEPARATOR, 0, separatorY,
                    0.0F, 0.0F, this.tabX(0), 2,
                    32, 2);
            // The run from the last tab towards the right edge of the window.
            canvas.texture(HEADER_SEPARATOR, this.tabX(this.titles.size()), separatorY,
                    0.0F, 0.0F, this.screenWidth, 2,
                    32, 2);
        }

        for (int i = 0; i < this.titles.size(); i++) {
            // Hover state is refreshed only during rendering; clicks, narration and the cursor
            // read what the last frame stored.
            this.hovered[i] = canvas.contains(mouseX, mouseY)
                    && new Bounds(this.tabX(i), this.y(), this.tabWidth, this.height()).contains(mouseX, mouseY);
            this.renderTab(canvas, i);
        }
    }

    private void renderTab(final Canvas canvas, final int index) {
        final int left = this.tabX(index);
        final boolean isSelected = index == this.selected;
        final boolean highlighted = this.hovered[index] || index == this.focusedTab;
        canvas.sprite(
                isSelected ? highlighted ? TAB_SELECTED_HIGHLIGHTED : TAB_SELECTED
                           : highlighted ? TAB_HIGHLIGHTED : TAB,
                left, this.y(), this.tabWidth, this.height()
        );

        final class_2561 title = this.title(index);
        if (isSelected) {
            // Fill the selected tab with the menu background and underline its title.
            canvas.texture(MENU_BACKGROUND, left + 2, this.y() + 2,
                    0.0F, 0.0F, this.tabWidth - 4, this.height() - 2,
                    32, 32
            );
            final class_327 font = canvas.font();
            // The underline is as wide as the title but never wider than the tab less its 2-pixel
            // insets.
            final int underline = Math.min(font.method_27525(title), this.tabWidth - 4);
            final int underlineLeft = left + (this.tabWidth - underline) / 2;
            final int underlineTop = this.y() + this.height() - 2;
            canvas.fill(underlineLeft, underlineTop, underlineLeft + underline, underlineTop + 1,
                    this.enabled[index] ? WHITE : DISABLED_COLOUR);
        }

        // Keep a margin from the frame so the text does not reach the edges.
        canvas.scrollingText(title,
                left + 1, left + this.tabWidth - 1,
                this.y() + (isSelected ? 0 : 3), this.y() + this.height()
        );
        if (this.hovered[index]) {
            canvas.cursor(this.enabled[index] ? Canvas.Cursor.HAND : Canvas.Cursor.NOT_ALLOWED);
        }
    }

    private class_2561 title(final int index) {
        final class_2561 title = this.titles.get(index);
        return this.enabled[index]
                ? title
                : class_2564.method_10889(title.method_27661(), class_2583.field_24360.method_36139(DISABLED_COLOUR));
    }

    @Override
    public boolean mouseClicked(final MouseInput input) {
        final int index = this.enabledTabAt(input.x(), input.y());
        if (index != NONE && input.isLeft()) {
            // A click focuses and selects the tab.
            this.focusTab(index);
            return true;
        }
        return false;
    }

    /**
     * The enabled tab beneath a point, using the same bounds the renderer draws with, or
     * {@link #NONE} when there is none; a disabled tab is never hit.
     */
    private int enabledTabAt(final double mouseX, final double mouseY) {
        for (int i = 0; i < this.titles.size(); i++) {
            if (this.enabled[i] && new Bounds(this.tabX(i), this.y(), this.tabWidth, this.height()).contains(mouseX, mouseY)) {
                return i;
            }
        }
        return NONE;
    }

    @Override
    public boolean keyPressed(final KeyInput input) {
        // Tab keys act only with the shortcut modifier held.
        if (!input.hasShortcutDown()) {
            return false;
        }
        final int index = this.nextTabIndex(this.selected, input, this.titles.size());
        if (index == NONE) {
            return false;
        }
        // Clamped because a digit maps to 0-9 whatever the tab count: with four tabs, 7 picks the
        // last tab.
        this.select(Math.max(0, Math.min(index, this.titles.size() - 1)), true);
        return true;
    }

    /**
     * Resolves a shortcut-modified key to a tab index, skipping disabled tabs in the cycle direction
     * and stopping after one full pass.
     */
    private int nextTabIndex(final int current, final KeyInput input, final int attempts) {
        final int digit = input.digit();
        if (digit != NONE) {
            // Digit 1 maps to the first tab and 0 to the tenth.
            return Math.floorMod(digit - 1, 10);
        }
        // Cycling needs a current selection, and the attempt budget, started at the tab count,
        // stops recursion when every tab is disabled.
        if (input.isCycleFocus() && current != NONE && attempts > 0) {
            final int next = Math.floorMod(input.hasShiftDown() ? current - 1 : current + 1, this.titles.size());
            // Steps past disabled tabs one at a time, wrapping at either end.
            return this.enabled[next] ? next : this.nextTabIndex(next, input, attempts - 1);
        }
        return NONE;
    }

    @Override
    public boolean isFocused() {
        return this.focusedTab != NONE;
    }

    @Override
    public boolean offerFocus(final FocusMove move) {
        if (!this.isActive()) {
            return false;
        }
        int target = NONE;
        if (this.focusedTab == NONE) {
            // On first entry focus lands on the selected tab, or nowhere when nothing is selected
            // yet.
            target = this.selected;
        } else if (move == FocusMove.LEFT || move == FocusMove.RIGHT) {
            final int step = move == FocusMove.LEFT ? -1 : 1;
            // Left and right stop at the ends without wrapping, so focus can leave the bar; any
            // other move while focused yields no target.
            for (int i = this.focusedTab + step; i >= 0 && i < this.titles.size(); i += step) {
                if (this.enabled[i]) {
                    target = i;
                    break;
                }
            }
        }
        // Held here because focus is only granted later through setFocused, which consumes it.
        this.pending = target;
        return target != NONE;
    }

    @Override
    public void setFocused(final boolean focused, @Nullable final FocusMove via) {
        // A focus move lands on the pending tab; anything else clears the focused tab.
        if (focused && via != null && this.pending != NONE) {
            // The pending target is not cleared here, so a later focus with a move reuses it.
            this.focusTab(this.pending);
        } else {
            this.focusedTab = NONE;
        }
    }

    @Override
    public TelretraWidget.Priority narrationPriority() {
        TelretraWidget.Priority best = TelretraWidget.Priority.NONE;
        for (int i = 0; i < this.titles.size(); i++) {
            // Focus outranks hover; the highest priority of any tab is the bar's.
            final TelretraWidget.Priority priority = i == this.focusedTab ? TelretraWidget.Priority.FOCUSED
                    : this.hovered[i] ? TelretraWidget.Priority.HOVERED : TelretraWidget.Priority.NONE;
            if (priority.compareTo(best) > 0) {
                best = priority;
            }
        }
        return best;
    }

    @Override
    protected void narrateWidget(final Narration out) {
        int shown = NONE;
        // A hovered tab is announced in preference to the selected one.
        for (int i = 0; i < this.titles.size() && shown == NONE; i++) {
            if (this.hovered[i]) {
                shown = i;
            }
        }
        if (shown == NONE) {
            shown = this.selected;
        }
        if (shown != NONE) {
            // The position is only narrated when there is more than one tab.
            if (this.titles.size() > 1) {
                out.nest().add(Narration.Kind.POSITION,
                        Texts.translatable("narrator.position.tab", shown + 1, this.titles.size()));
            }
            out.add(Narration.Kind.TITLE, Texts.translatable("gui.narrate.tab", this.titles.get(shown)));
            out.add(Narration.Kind.HINT, Texts.empty());
        }
        if (this.isFocused()) {
            out.add(Narration.Kind.USAGE, Texts.translatable("narration.tab_navigation.usage"));
        }
    }
}
