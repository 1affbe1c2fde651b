package telretra.editor.codex;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.recipe.ClientRecipes;
import telretra.compat.recipe.RecipeView;
import telretra.compat.text.Texts;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.WrappedText;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;

/**
 * The recipe book: every recipe as an icon along the top, the chosen one's crafting grid
 * drawn beneath, and its ingredients listed down the right with their counts.
 *
 * <p>The recipes arrive whole through {@link RecipeView}. Where several things fill one
 * slot, the slot cycles through them.
 */
public final class RecipesScreen extends HubScreen {

    /** The heading. */
    public static final String TITLE_KEY = "ui.telretra.codex.recipes";

    /** The hint shown under the heading. */
    public static final String HINT_KEY = "ui.telretra.codex.recipes.hint";

    static final int MARGIN = 8;
    static final int BUTTON_WIDTH = 90;
    static final int BUTTON_HEIGHT = 20;
    /** Top of the hint, above the icons. */
    static final int HINT_Y = 28;
    /** The hint is capped so it cannot push the icons too far down. */
    static final int HINT_ROWS = 3;
    static final int GAP = 4;

    private static final int ICON = 22;
    private static final int ICON_GAP = 2;
    private static final int PAD = 7;
    private static final int TITLE_ROW = 12;
    private static final int NEED_ROW = 18;
    /** Between the crafting grid and the ingredient list. */
    private static final int NEED_GAP = 10;

    /** How long a choice stays in a slot before the next shows. */
    private static final int CYCLE_TICKS = 30;

    private static final class_2960 CRAFTING_TABLE = new class_2960("textures/gui/container/crafting_table.png");
    private static final int TEXTURE = 256;
    private static final int CRAFT_U = 29;
    private static final int CRAFT_V = 16;
    /** The part of the crafting table texture holding the grid, the arrow and the result. */
    private static final int CRAFT_SPAN_X = 116;
    private static final int CRAFT_SPAN_Y = 54;
    private static final int RESULT_X = 95;
    private static final int RESULT_Y = 19;
    private static final int SLOT = 18;

    private static final int INK = 0xFFFFFFFF;

    private final RecipeView view = new ClientRecipes();
    private final Runnable back;

    private List<RecipeView.Recipe> recipes = List.of();
    private int selected;
    private int ticks;

    /** Where the selected recipe's panel sits, set by the layout and used when drawing. */
    private int panelX;
    private int panelY;

    public RecipesScreen(Hub hub, Runnable back) {
        super(Texts.translatable(TITLE_KEY), HubTab.CODEX, hub);
        this.back = back;
    }

    @Override
    protected void method_25426() {
        addTabBar();
        // Fetched each time the screen is laid out.
        recipes = view.recipes(field_22787);
        // Clamps a remembered selection into range when the list has shrunk since the last layout;
        // with no recipes it falls to 0, which draw never reads because it returns early.
        selected = Math.min(selected, Math.max(0, recipes.size() - 1));

        WrappedText hint = add(new WrappedText(MARGIN, HINT_Y,
                Texts.translatable(HINT_KEY, field_22787.field_1690.field_1822.method_16007()), field_22793)
                .setMaxWidth(field_22789 - MARGIN * 2).setMaxRows(HINT_ROWS).setCentered(true));
        // Recentres after wrapping, since the wrapped width is only known once the text has been
        // measured against the cap.
        hint.setPosition((field_22789 - hint.width()) / 2, hint.y());
        PushButton backButton = add(PushButton.builder(Texts.translatable("ui.telretra.codex.back"), this::closeScreen)
                .bounds(MARGIN, field_22790 - MARGIN - BUTTON_HEIGHT, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        // Beneath the description, whatever that turned out to wrap to.
        int top = hint.y() + hint.height() + GAP;
        if (recipes.isEmpty()) {
            WrappedText empty = new WrappedText(0, 0, Texts.translatable("ui.telretra.codex.empty"), field_22793)
                    .setMaxWidth(field_22789 - MARGIN * 2);
            empty.setPosition((field_22789 - empty.width()) / 2, top + GAP);
            add(empty);
            setInitialFocus(backButton);
            return;
        }
        // Adding one ICON_GAP back lets the last icon in a row go without a trailing gap. At a
        // width of 200: (200 - 16 + 2) / 24 = 7 icons. Never less than one, so narrow screens
        // still lay out.
        int perRow = Math.max(1, (field_22789 - MARGIN * 2 + ICON_GAP) / (ICON + ICON_GAP));
        Icon focus = null;
        for (int i = 0; i < recipes.size(); i++) {
            int row = i / perRow;
            int column = i - row * perRow;
            // A partly filled last row is centred on its own count rather than on the full row
            // width.
            int inRow = Math.min(perRow, recipes.size() - row * perRow);
            // Row width is inRow icons plus (inRow - 1) gaps; with 3 icons that is 3*24 - 2 = 70.
            int left = (field_22789 - (inRow * (ICON + ICON_GAP) - ICON_GAP)) / 2;
            Icon icon = add(new Icon(left + column * (ICON + ICON_GAP), top + row * (ICON + ICON_GAP), i));
            // Focus returns to the selected recipe's icon when the screen is laid out again.
            if (i == selected) focus = icon;
        }
        // Ceiling division: 8 recipes at 7 per row gives 2 rows.
        int rows = (recipes.size() + perRow - 1) / perRow;
        layOutPanel(top + rows * (ICON + ICON_GAP) + GAP);
        setInitialFocus(focus == null ? backButton : focus);
    }

    /** Centres the panel beneath the icons, sized for the widest recipe rather than the current one. */
    private void layOutPanel(int top) {
        // Sizing to the largest recipe keeps the panel from jumping as the selection or cycling
        // choice changes.
        int widest = 0;
        int mostNeeds = 0;
        for (RecipeView.Recipe recipe : recipes) {
            widest = Math.max(widest, field_22793.method_27525(recipe.result().method_7964()));
            List<RecipeView.Need> needs = recipe.needs();
            mostNeeds = Math.max(mostNeeds, needs.size());
            for (RecipeView.Need need : needs)
                for (class_1799 choice : need.choices())
                    widest = Math.max(widest, CRAFT_SPAN_X + NEED_GAP + SLOT
                            + field_22793.method_27525(choice.method_7964()));
        }
        int panelWidth = PAD + widest + PAD;
        // Held at the margin when the panel is wider than the screen, so its left edge and title
        // stay visible.
        panelX = Math.max(MARGIN, (field_22789 - panelWidth) / 2);
        panelY = top;
        bodyPanel(panelX, panelY, panelWidth,
                PAD + TITLE_ROW + Math.max(CRAFT_SPAN_Y, mostNeeds * NEED_ROW) + PAD);
    }

    /**
     * Counts ticks for cycling slots; only the quotient by CYCLE_TICKS matters, so the count is
     * never reset.
     */
    public void method_25393() {
        ticks++;
    }

    @Override
    public void method_25419() {
        // Closing hands over to the caller's back action.
        back.run();
    }

    @Override
    protected void draw(Canvas canvas, int mouseX, int mouseY, float delta) {
        super.draw(canvas, mouseX, mouseY, delta);
        if (recipes.isEmpty()) return;
        // The icon loop and the clamp in the layout keep selected within the list whenever it is
        // not empty.
        RecipeView.Recipe recipe = recipes.get(selected);
        canvas.text(field_22793, recipe.result().method_7964().method_30937(), panelX + PAD, panelY + PAD, INK,
                false);

        int gridX = panelX + PAD;
        int gridY = panelY + PAD + TITLE_ROW;
        // Copies only the grid, arrow and result span out of the 256 by 256 crafting table
        // texture.
        canvas.texture(CRAFTING_TABLE, gridX, gridY, CRAFT_U, CRAFT_V, CRAFT_SPAN_X, CRAFT_SPAN_Y, TEXTURE, TEXTURE);

        // Reads all nine cells, so every recipe must supply exactly nine entries in cells(); an
        // empty list there leaves its cell blank.
        for (int i = 0; i < 9; i++) {
            // The one-pixel offset sets each 16-pixel item inside its 18-pixel slot border.
            int cellX = gridX + 1 + (i % 3) * SLOT;
            int cellY = gridY + 1 + (i / 3) * SLOT;
            item(canvas, shown(recipe.cells().get(i)), cellX, cellY, mouseX, mouseY, null);
        }
        item(canvas, recipe.result(), gridX + RESULT_X, gridY + RESULT_Y, mouseX, mouseY, null);

        int needX = gridX + CRAFT_SPAN_X + NEED_GAP;
        int needY = gridY;
        for (RecipeView.Need need : recipe.needs()) {
            class_1799 stack = shown(need.choices());
            // A count of one is left unmarked.
            item(canvas, stack, needX, needY + 1, mouseX, mouseY, need.count() > 1 ? String.valueOf(need.count()) : null);
            canvas.text(field_22793, stack.method_7964().method_30937(), needX + SLOT + 2, needY + 5, INK, false);
            needY += NEED_ROW;
        }
    }

    /**
     * Empty stacks draw nothing and show no tooltip. The hover test uses the 16 by 16 item area,
     * not the 18-pixel slot.
     */
    private void item(Canvas canvas, class_1799 stack, int x, int y, int mouseX, int mouseY, @Nullable String count) {
        if (stack.method_7960()) return;
        canvas.item(stack, x, y);
        if (count != null) canvas.itemDecorations(field_22793, stack, x, y, count);
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16)
            canvas.itemTooltip(field_22793, stack, mouseX, mouseY);
    }

    /**
     * What is standing in a slot this tick. A slot can hold several choices and there is no
     * right one to leave standing, so they take their turns.
     */
    private class_1799 shown(List<class_1799> choices) {
        // Every slot changes at the same tick. At tick 65 with 3 choices it shows index 65 / 30 %
        // 3 = 2.
        return choices.isEmpty() ? class_1799.field_8037 : choices.get(ticks / CYCLE_TICKS % choices.size());
    }

    private final class Icon extends PushButton {

        private final int index;

        Icon(int x, int y, int index) {
            super(x, y, ICON, ICON, recipes.get(index).result().method_7964());
            this.index = index;
            // The icon draws no text, so its name goes in the tooltip.
            setTooltip(getMessage());
        }

        @Override
        protected void onPress(boolean shift) {
            // Nothing else needs to happen, since draw reads selected on every frame.
            selected = index;
        }

        @Override
        public void setFocused(boolean focused, @Nullable FocusMove via) {
            super.setFocused(focused, via);
            // Moving keyboard focus onto an icon also selects it, so arrowing through the row
            // previews each recipe.
            if (focused) selected = index;
        }

        @Override
        protected void renderContents(Canvas canvas) {
            // The selected recipe's icon stays highlighted even when it has neither hover nor
            // focus.
            renderSprite(canvas, selected == index);
            // The 3-pixel inset centres a 16-pixel item in the 22-pixel icon.
            canvas.item(recipes.get(index).result(), x() + 3, y() + 3);
        }
    }
}
