/*
 * Shows quests as a pannable grid of node buttons on the left, with a scrolling detail panel for
 * the selected quest on the right. Setup indexes nodes by id, lays out both areas, adds one button
 * per quest and then restores the kept selection and pan, or centres on firstToDo. Dragging, the
 * wheel and keyboard focus all move the view through pan, which clamps it, repositions every
 * button and records the view in static fields for the next open. Selecting a quest rebuilds the
 * panel through showPanel. Static pinned and trackerOff hold the tracking choice, which is read
 * through pinned() and trackerOff() and changed through track.
 */
package telretra.editor.hub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2960;
import net.minecraft.class_5244;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.gui.WrappedText;
import telretra.editor.quest.QuestListModel;
import telretra.editor.screen.TelretraStyle;

/**
 * The quest browser: states, per-quest loads, hints, parents and rewards.
 */
public final class QuestsScreen extends HubScreen {

	private static final int MARGIN = 8;
	private static final int TOP = 28;
	private static final int GAP = 4;
	/**
	 * FRAME is a node's square size and CELL the grid pitch, so neighbouring nodes sit CELL -
	 * FRAME = 6 pixels apart.
	 */
	private static final int FRAME = 26;
	private static final int CELL = 32;
	private static final int PAD = 8;
	private static final int PANEL_MAX_WIDTH = 200;
	private static final int SCROLLBAR = 10;
	private static final int SCROLL_STEP = 16;
	private static final int LOCKED_SHADE = 0x90000000;
	private static final int HOVERED_RING = 0x80FFFFFF;
	private static final int BUTTON_PADDING = 12;
	private static final int ADVANCEMENTS_WIDTH = 120;

	private static final class_2960 LOCK = new class_2960("container/cartography_table/locked");
	private static final class_2960 CHECK = new class_2960("icon/checkmark");

	private static final String STACK_KEY = "ui.telretra.quest.stack";

	/** The quest the player last looked at, kept for the next open. */
	private static @Nullable ContentId keptId;
	/**
	 * The kept view is reused only while the quest's state still equals this value.
	 */
	private static QuestListModel.@Nullable State keptState;
	private static double keptPanX;
	private static double keptPanY;

	/** The quest the player pinned for tracking, and whether tracking is off entirely. */
	private static @Nullable ContentId pinned;
	private static boolean trackerOff;

	private final List<QuestListModel.Node> nodes;
	private final Runnable advancements;
	/**
	 * Used to resolve parent ids; ids with no node here are skipped when links and requirements
	 * are built.
	 */
	private final Map<ContentId, QuestListModel.Node> byId = new HashMap<>();
	private final List<NodeButton> buttons = new ArrayList<>();
	private List<class_5481> help = List.of();

	private int graphX;
	private int graphY;
	private int graphWidth;
	private int graphHeight;
	private int panelX;
	private int panelWidth;
	private int contentWidth;
	private int contentHeight;
	/**
	 * Offset of the content within the graph area; it stays at or below zero when the content is
	 * larger than the area.
	 */
	private double panX;
	private double panY;
	private boolean panning;

	private QuestListModel.@Nullable Node selected;
	private @Nullable ScrollPanel panel;
	private final List<PushButton> bottomButtons = new ArrayList<>();

	public QuestsScreen(List<QuestListModel.Node> nodes, Hub hub, Runnable advancements) {
		super(Texts.translatable(HubTab.QUESTS.titleKey()), HubTab.QUESTS, hub);
		this.nodes = List.copyOf(nodes);
		this.advancements = advancements;
		this.nodes.forEach(node -> this.byId.put(node.id(), node));
	}

	@Override
	protected void method_25426() {
		addTabBar();
		// Row for the 20-high bottom buttons, MARGIN above the field_22790 edge.
		int closeY = this.field_22790 - MARGIN - 20;

		this.bottomButtons.clear();
		this.bottomButtons.add(PushButton.builder(Texts.translatable("ui.telretra.hub.quests.advancements"), this.advancements)
				.bounds(MARGIN, closeY, ADVANCEMENTS_WIDTH, 20)
				.build());
		this.bottomButtons.add(PushButton.builder(Texts.translatable("ui.telretra.hub.close"), () -> closeScreen())
				.bounds(this.field_22789 - MARGIN - 90, closeY, 90, 20)
				.build());

		// Reset so that a repeated setup starts without stale buttons or panel.
		this.buttons.clear();
		this.panel = null;
		// With no quests only the bottom buttons are added; the empty buttons list also makes draw
		// skip the graph and help.
		if (this.nodes.isEmpty()) {
			this.help = List.of();
			addBottomButtons();
			return;
		}

		// The help text fills the gap between the advancements button and the 90-wide close
		// button, with a minimum of 1.
		int helpWidth = Math.max(1, this.field_22789
				- MARGIN - GAP - MARGIN - ADVANCEMENTS_WIDTH - GAP - 90);
		this.help = this.field_22793.method_1728(Texts.translatable("ui.telretra.hub.quests.drag"), helpWidth);
		// The graph ends GAP above whichever is higher: the button row or the first help line.
		int bottom = Math.min(closeY,
				this.field_22790 - MARGIN - this.help.size() * this.field_22793.field_2000) - GAP;

		// The panel takes two fifths of field_22789, capped at 200; with field_22789 = 400 this
		// gives 160, panelX = 232 and graphWidth = 232 - 4 - 8 = 220.
		this.panelWidth = Math.min(PANEL_MAX_WIDTH, this.field_22789 * 2 / 5);
		this.panelX = this.field_22789 - MARGIN - this.panelWidth;
		this.graphX = MARGIN;
		this.graphY = TOP;
		this.graphWidth = Math.max(1, this.panelX - GAP - MARGIN);
		this.graphHeight = Math.max(1, bottom - TOP);

		int columns = this.nodes.stream().mapToInt(QuestListModel.Node::column).max().orElse(0) + 1;
		int rows = this.nodes.stream().mapToInt(QuestListModel.Node::row).max().orElse(0) + 1;
		// Width is the columns at CELL pitch, minus the trailing 6-pixel gap, plus PAD on both
		// sides; 3 columns give 96 - 6 + 16 = 106.
		this.contentWidth = columns * CELL - (CELL - FRAME) + 2 * PAD;
		this.contentHeight = rows * CELL - (CELL - FRAME) + 2 * PAD;

		// Buttons are added row by row, so ties in next resolve toward earlier rows; draw renders
		// them itself, inside the graph clip.
		this.nodes.stream()
				.sorted(Comparator.comparingInt(QuestListModel.Node::row)
						.thenComparingInt(QuestListModel.Node::column))
				.forEach(node -> this.buttons.add(addInputOnly(new NodeButton(node))));

		QuestListModel.Node kept = keptId == null ? null : this.byId.get(keptId);
		// A kept quest that was removed or changed state falls back to centring on firstToDo.
		if (kept != null && kept.state() == keptState) {
			this.selected = kept;
			pan(keptPanX, keptPanY);
		} else {
			QuestListModel.Node start = firstToDo();
			this.selected = start;
			// Centres the node: half the area minus the node's centre in content coordinates; with
			// graphWidth 220 and column 2 that is 110 - (8 + 64 + 13) = 25, which pan then clamps.
			pan(this.graphWidth / 2.0 - (PAD + start.column() * CELL + FRAME / 2.0),
					this.graphHeight / 2.0 - (PAD + start.row() * CELL + FRAME / 2.0));
		}

		showPanel();
		// Runs after showPanel, because focusing a node calls select and reveal, which need the
		// layout in place.
		focusSelected();
	}

	/** Re-adds the bottom buttons so they come after the detail panel. */
	private void addBottomButtons() {
		for (PushButton button : this.bottomButtons) {
			// Removing and adding again moves each button to the end of the child list, behind the
			// newest panel.
			remove(button);
			add(button);
		}
	}

	/** Gives the keyboard focus to the selected quest when one is selected. */
	private void focusSelected() {
		QuestListModel.Node shown = this.selected;
		this.buttons.stream()
				.filter(button -> button.node.equals(shown))
				.findFirst()
				.ifPresent(this::setInitialFocus);
	}

	@Override
	protected void setInitialFocus() {
		// The selected quest takes the initial focus instead.
	}

	/** The quest to look at first: the first open one, else the latest done, else the first. */
	private QuestListModel.Node firstToDo() {
		// reduce keeps the last DONE node in list order; get(0) relies on setup having returned
		// early for an empty list.
		return this.nodes.stream()
				.filter(node -> node.state() == QuestListModel.State.AVAILABLE)
				.findFirst()
				.or(() -> this.nodes.stream()
						.filter(node -> node.state() == QuestListModel.State.DONE)
						.reduce((a, b) -> b))
				.orElse(this.nodes.get(0));
	}

	private void pan(double x, double y) {
		this.panX = clamp(x, this.graphWidth, this.contentWidth);
		this.panY = clamp(y, this.graphHeight, this.contentHeight);
		// Every button is repositioned on each pan, since node positions are derived from panX and
		// panY.
		for (NodeButton button : this.buttons) {
			button.setPosition(nodeX(button.node), nodeY(button.node));
		}

		QuestListModel.Node shown = this.selected;
		if (shown != null) {
			remember(shown, this.panX, this.panY);
		}
	}

	/** Keeps [offset] inside the viewport; content that fits is centered. */
	private static double clamp(double offset, int area, int content) {
		// With area 220 and content 106 the content is centred at 57; with content 500 the offset
		// is held between -280 and 0.
		return content <= area
				? (area - content) / 2.0
				: Math.min(0, Math.max(offset, area - content));
	}

	private int nodeX(QuestListModel.Node node) {
		// panX stays fractional so small drags accumulate, while the button itself lands on a
		// whole pixel.
		return this.graphX + (int) Math.round(this.panX) + PAD + node.column() * CELL;
	}

	private int nodeY(QuestListModel.Node node) {
		return this.graphY + (int) Math.round(this.panY) + PAD + node.row() * CELL;
	}

	/** Scrolls just enough to bring the quest into the viewport. */
	private void reveal(QuestListModel.Node node) {
		double x = this.panX;
		double y = this.panY;
		int left = PAD + node.column() * CELL;
		int top = PAD + node.row() * CELL;
		// These bounds keep the node PAD inside both edges; max is applied before min, so when the
		// area is too small the right or bottom edge wins, and pan still clamps the result.
		x = Math.max(x, PAD - left);
		x = Math.min(x, this.graphWidth - PAD - FRAME - left);
		y = Math.max(y, PAD - top);
		y = Math.min(y, this.graphHeight - PAD - FRAME - top);
		pan(x, y);
	}

	private void select(QuestListModel.Node node) {
		// Reselecting the current quest does nothing, which keeps repeated focus changes from
		// rebuilding the panel.
		if (node.equals(this.selected)) {
			return;
		}

		this.selected = node;
		remember(node, this.panX, this.panY);
		showPanel();
	}

	private static void remember(QuestListModel.Node node, double x, double y) {
		keptId = node.id();
		keptState = node.state();
		keptPanX = x;
		keptPanY = y;
	}

	/** Forgets the viewed quest and the tracking choice. */
	public static void forgetView() {
		keptId = null;
		keptState = null;
		pinned = null;
		trackerOff = false;
	}

	/** The quest the player pinned for tracking, or {@code null}. */
	public static @Nullable ContentId pinned() {
		return pinned;
	}

	/** Whether tracking is disabled entirely. */
	public static boolean trackerOff() {
		return trackerOff;
	}

	/** Pins a quest for tracking, or turns tracking off with {@code null}. */
	public static void track(@Nullable ContentId quest) {
		pinned = quest;
		// A null quest both clears the pin and turns tracking off, while any id pins it and turns
		// tracking back on.
		trackerOff = quest == null;
	}

	/** Rebuilds the detail panel to describe the selection. */
	private void showPanel() {
		QuestListModel.Node shown = this.selected;
		if (shown == null) {
			return;
		}

		ScrollPanel previous = this.panel;
		if (previous != null) {
			// The old panel is removed before a new one is added, so only one panel is ever among
			// the children.
			remove(previous);
		}

		// Leaves room for the 1-pixel border on each side and the scrollbar.
		int textWidth = Math.max(1, this.panelWidth - 2 - SCROLLBAR);
		LinearBox column = LinearBox.vertical().spacing(GAP);
		column.add(text(describe(shown), textWidth));
		// Finished quests get no track button.
		if (shown.state() != QuestListModel.State.DONE) {
			column.add(new TrackButton(shown, textWidth));
		}

		// Sized and placed just inside the panel's border, which is drawn at panelX and graphY.
		ScrollPanel body = new ScrollPanel(column, Math.max(1, this.graphHeight - 2));
		body.arrange(this.panelX + 1, this.graphY + 1);
		this.panel = add(body);
		// Keeps the bottom buttons after the new panel in the child order.
		addBottomButtons();
	}

	/** Whether the quest is the one currently tracked. */
	private boolean isTracked(QuestListModel.Node node) {
		// Which quest counts as tracked comes from QuestListModel.tracked, given the current
		// nodes, pin and trackerOff flag; nodes are compared by id.
		QuestListModel.Node tracked = QuestListModel.tracked(this.nodes, pinned, trackerOff);
		return tracked != null && tracked.id().equals(node.id());
	}

	private class_2561 trackLabel(QuestListModel.Node node) {
		return Texts.translatable(isTracked(node)
				? "ui.telretra.hub.quests.untrack"
				: "ui.telretra.hub.quests.track");
	}

	/** Sizes a button to its label plus padding, bounded by the available [max] width. */
	private int buttonWidth(class_2561 label, int max) {
		return Math.min(max, this.field_22793.method_27525(label) + BUTTON_PADDING);
	}

	private WrappedText text(class_2561 text, int width) {
		return new WrappedText(0, 0, text, this.field_22793)
				.setMaxWidth(width)
				.setFocusable(true);
	}

	/** The selected quest's full description, one point per line. */
	private class_2561 describe(QuestListModel.Node node) {
		// Counts finished quests for the header, which shows the all-done text when every quest is
		// done and done out of total otherwise.
		int done = (int) this.nodes.stream()
				.filter(each -> each.state() == QuestListModel.State.DONE)
				.count();
		class_5250 text = (done == this.nodes.size()
				? Texts.translatable("ui.telretra.hub.quests.all_done")
				: Texts.translatable("ui.telretra.hub.quests.progress", done, this.nodes.size()))
				.method_10852(class_5244.field_33849)
				.method_10852(class_5244.field_33849)
				.method_10852(Texts.literal(node.title()))
				.method_10852(class_2561.method_43470(" "))
				.method_10852(class_2564.method_10885(stateWord(node.state())).method_27692(switch (node.state()) {
					case AVAILABLE -> class_124.field_1054;
					case LOCKED -> class_124.field_1080;
					case DONE -> class_124.field_1060;
				}))
				.method_10852(class_5244.field_33849)
				.method_27693(node.text());

		// The hint appears only for quests that can be started now.
		if (node.state() == QuestListModel.State.AVAILABLE) {
			text.method_10852(class_5244.field_33849)
					.method_10852(Texts.translatable("ui.telretra.hub.quests.hint", node.hint()));
		}

		List<class_2561> load = stacks(node.load());
		// The load list is left out once the quest is done.
		if (node.state() != QuestListModel.State.DONE && !load.isEmpty()) {
			text.method_10852(class_5244.field_33849)
					.method_10852(Texts.translatable("ui.telretra.hub.quests.load",
							class_2564.method_37112(load, class_2564.field_33538)));
		}

		// Parents with no node in byId are dropped, as are parents already done; the list appears
		// only for LOCKED quests.
		List<class_2561> unfinished = node.parents().stream()
				.map(this.byId::get)
				.filter(parent -> parent != null && parent.state() != QuestListModel.State.DONE)
				.map(parent -> (class_2561) Texts.literal(parent.title()))
				.toList();
		if (node.state() == QuestListModel.State.LOCKED && !unfinished.isEmpty()) {
			text.method_10852(class_5244.field_33849)
					.method_10852(Texts.translatable("ui.telretra.hub.quests.requires",
							class_2564.method_37112(unfinished, class_2564.field_33538))
							.method_27692(class_124.field_1080));
		}

		// Rewards are listed in every state, whenever any id resolves to an item.
		List<class_2561> stacks = stacks(node.reward());
		if (!stacks.isEmpty()) {
			text.method_10852(class_5244.field_33849)
					.method_10852(Texts.translatable("ui.telretra.hub.quests.reward",
							class_2564.method_37112(stacks, class_2564.field_33538)));
		}

		return text;
	}

	private static class_2561 stateWord(QuestListModel.State state) {
		return Texts.translatable(switch (state) {
			case AVAILABLE -> "ui.telretra.hub.quests.available";
			case LOCKED -> "ui.telretra.hub.quests.locked";
			case DONE -> "ui.telretra.hub.quests.done";
		});
	}

	private static List<class_2561> stacks(Map<ContentId, Integer> reward) {
		List<class_2561> stacks = new ArrayList<>();
		// Ids that resolve to no item are left out, and the order follows the map's iteration
		// order.
		reward.forEach((id, count) -> item(id).ifPresent(item ->
				stacks.add(Texts.translatable(STACK_KEY, item.method_7854().method_7964(), count))));
		return stacks;
	}

	/** A quest's icon: the resolved item, or an empty stack when no valid icon is set. */
	public static class_1799 icon(QuestListModel.Node node) {
		ContentId id = node.icon();
		return id == null
				? class_1799.field_8037
				: item(id).map(class_1792::method_7854).orElse(class_1799.field_8037);
	}

	private static Optional<class_1792> item(ContentId id) {
		// Looks the id up in the class_2378.field_11142 registry; an id with no entry gives an
		// empty Optional.
		return class_2378.field_11142.method_17966(new class_2960(id.namespace(), id.path()));
	}

	@Override
	protected boolean keyPressed(KeyInput input) {
		ScrollPanel shown = this.panel;
		// Once the panel has focus, Left or Shift with the focus-cycle key and no Control returns
		// focus to the selected quest's node.
		if (this.selected != null && shown != null && shown.isFocused()
				&& (input.isLeft() || (input.isCycleFocus() && input.hasShiftDown()
				&& !input.hasControlDown()))) {
			focusSelected();
			return true;
		}

		NodeButton from = focusedNode();
		if (from != null) {
			int dx = input.isRight() ? 1 : input.isLeft() ? -1 : 0;
			int dy = input.isDown() ? 1 : input.isUp() ? -1 : 0;
			// Non-arrow keys skip the search; when no node lies in the pressed direction the key
			// falls through to the hub handling.
			Optional<NodeButton> next = dx == 0 && dy == 0 ? Optional.empty() : next(from.node, dx, dy);
			if (next.isPresent()) {
				setInitialFocus(next.get());
				return true;
			}
		}

		return super.keyPressed(input);
	}

	private @Nullable NodeButton focusedNode() {
		for (NodeButton button : this.buttons) {
			if (button.isFocused()) {
				return button;
			}
		}
		return null;
	}

	/** The nearest quest strictly in the pressed direction; perpendicular drift is penalized. */
	private Optional<NodeButton> next(QuestListModel.Node from, int dx, int dy) {
		// Keeps only nodes with positive progress along the direction, and scores each as forward
		// distance plus twice the sideways offset. Moving right, a node one column ahead and two
		// rows down scores 1 + 4 = 5, while one three columns ahead in the same row scores 3 and
		// wins; ties go to the earlier button.
		return this.buttons.stream()
				.filter(button -> dx * (button.node.column() - from.column())
						+ dy * (button.node.row() - from.row()) > 0)
				.min(Comparator.comparingInt(button -> {
					int columns = button.node.column() - from.column();
					int rows = button.node.row() - from.row();
					return dx * columns + dy * rows + 2 * Math.abs(dx == 0 ? columns : rows);
				}));
	}

	private boolean inGraph(double x, double y) {
		// Half-open bounds, so the pixel at graphX + graphWidth is already outside.
		return x >= this.graphX && x < this.graphX + this.graphWidth
				&& y >= this.graphY && y < this.graphY + this.graphHeight;
	}

	@Override
	protected boolean mouseClicked(MouseInput input) {
		// Every click recomputes the flag, so a press outside the graph or with another button
		// stops panning.
		this.panning = input.isLeft() && inGraph(input.x(), input.y());
		return super.mouseClicked(input);
	}

	@Override
	protected boolean mouseDragged(MouseInput input, double dx, double dy) {
		if (this.panning) {
			// Drag deltas move the content directly, and pan clamps them.
			pan(this.panX + dx, this.panY + dy);
			return true;
		}

		return super.mouseDragged(input, dx, dy);
	}

	@Override
	protected boolean mouseReleased(MouseInput input) {
		this.panning = false;
		return super.mouseReleased(input);
	}

	@Override
	protected boolean mouseWheel(double x, double y, double horizontal, double vertical) {
		if (!this.buttons.isEmpty() && inGraph(x, y)) {
			// When all rows fit vertically, vertical wheel motion pans sideways instead.
			if (this.contentHeight <= this.graphHeight) {
				pan(this.panX + (horizontal + vertical) * SCROLL_STEP, this.panY);
			} else {
				pan(this.panX + horizontal * SCROLL_STEP, this.panY + vertical * SCROLL_STEP);
			}
			return true;
		}

		return super.mouseWheel(x, y, horizontal, vertical);
	}

	@Override
	protected void draw(Canvas canvas, int mouseX, int mouseY, float partialTick) {
		if (!this.buttons.isEmpty()) {
			// Both panel frames are drawn first, then the links and nodes inside a clip one pixel
			// within the graph border.
			TelretraStyle.panel(canvas, this.graphX, this.graphY, this.graphWidth, this.graphHeight);
			TelretraStyle.panel(canvas, this.panelX, this.graphY, this.panelWidth, this.graphHeight);

			canvas.clip(this.graphX + 1, this.graphY + 1,
					this.graphX + this.graphWidth - 1, this.graphY + this.graphHeight - 1);
			// Unfinished links go first so finished green links are drawn over them, and the nodes
			// are drawn afterwards to cover line ends.
			links(canvas, false);
			links(canvas, true);
			for (NodeButton button : this.buttons) {
				button.render(canvas, mouseX, mouseY, partialTick);
			}
			canvas.unclip();

			// The help lines stack upward from MARGIN above the bottom edge, matching the space
			// reserved in setup.
			int y = this.field_22790 - MARGIN - this.help.size() * this.field_22793.field_2000;
			for (class_5481 line : this.help) {
				// Drawn just right of the advancements button.
				canvas.text(this.field_22793, line, MARGIN + ADVANCEMENTS_WIDTH + GAP, y, TelretraStyle.MUTED, false);
				y += this.field_22793.field_2000;
			}
		}

		super.draw(canvas, mouseX, mouseY, partialTick);
	}

	/** Draws the parent links: unfinished ones grey, finished ones green. */
	private void links(Canvas canvas, boolean done) {
		for (QuestListModel.Node node : this.nodes) {
			int x2 = nodeX(node);
			int y2 = nodeY(node) + FRAME / 2;
			// Each link bends 3 pixels left of the child: it runs from the parent's right edge to
			// the bend, then vertically between both centres, then into the child's left edge.
			int bend = x2 - 3;
			for (ContentId id : node.parents()) {
				QuestListModel.Node parent = this.byId.get(id);
				// Missing parents are skipped, as are parents whose done state does not match this
				// pass.
				if (parent == null || (parent.state() == QuestListModel.State.DONE) != done) {
					continue;
				}

				int color = done ? TelretraStyle.DONE : TelretraStyle.LINK;
				int x1 = nodeX(parent) + FRAME;
				int y1 = nodeY(parent) + FRAME / 2;
				canvas.fill(x1, y1, bend + 1, y1 + 1, color);
				canvas.fill(bend, Math.min(y1, y2), bend + 1, Math.max(y1, y2) + 1, color);
				canvas.fill(bend, y2, x2, y2 + 1, color);
			}
		}
	}

	private final class NodeButton extends PushButton {

		private final QuestListModel.Node node;
		private final class_1799 icon;
		private final class_2960 frame;

		NodeButton(QuestListModel.Node node) {
			super(0, 0, FRAME, FRAME, Texts.translatable("ui.telretra.hub.quests.node",
					node.title(), stateWord(node.state())));
			this.node = node;
			this.icon = icon(node);
			// The frame sprite name is built from the node's frame name in lower case and a suffix
			// that depends on whether the quest is done.
			this.frame = new class_2960("advancements/" + node.frame().name().toLowerCase(Locale.ROOT)
					+ (node.state() == QuestListModel.State.DONE ? "_frame_obtained" : "_frame_unobtained"));
			setTooltip(getMessage(), class_5244.field_39003);
		}

		@Override
		protected void onPress(boolean reverse) {
			select(this.node);
		}

		@Override
		public boolean keyPressed(KeyInput input) {
			// When the key activates the node, focus moves into the detail panel.
			boolean pressed = super.keyPressed(input);
			ScrollPanel shown = QuestsScreen.this.panel;
			if (pressed && shown != null) {
				setInitialFocus(shown);
			}
			return pressed;
		}

		@Override
		public void setFocused(boolean focused, @Nullable FocusMove via) {
			// Gaining focus by any means selects the quest and scrolls it into view.
			super.setFocused(focused, via);
			if (focused) {
				select(this.node);
				reveal(this.node);
			}
		}

		@Override
		protected boolean isInside(double x, double y) {
			// Parts of a node clipped outside the graph neither respond to hover nor take clicks.
			return super.isInside(x, y) && inGraph(x, y);
		}

		@Override
		protected void renderContents(Canvas canvas) {
			int x = x();
			int y = y();
			canvas.sprite(this.frame, x, y, FRAME, FRAME);
			if (!this.icon.method_7960()) {
				canvas.item(this.icon, x + 5, y + 5);
			}

			// AVAILABLE nodes get a double ring, LOCKED nodes a shade and lock sprite, and DONE
			// nodes a check sprite.
			switch (this.node.state()) {
				case AVAILABLE -> {
					canvas.outline(x - 1, y - 1, FRAME + 2, FRAME + 2, TelretraStyle.AVAILABLE);
					canvas.outline(x - 2, y - 2, FRAME + 4, FRAME + 4, TelretraStyle.AVAILABLE);
				}
				case LOCKED -> {
					canvas.fill(x, y, x + FRAME, y + FRAME, LOCKED_SHADE);
					canvas.sprite(LOCK, x + 15, y + 11, 10, 14);
				}
				case DONE -> canvas.sprite(CHECK, x + 16, y + 17, 9, 8);
			}

			if (this.node.equals(QuestsScreen.this.selected)) {
				// A ring starting 3 pixels out with size CELL (26 + 6) leaves an even 3-pixel
				// border around the frame.
				canvas.outline(x - 3, y - 3, CELL, CELL, TelretraStyle.ACCENT);
			} else if (isHovered()) {
				canvas.outline(x - 3, y - 3, CELL, CELL, HOVERED_RING);
			}
		}

	}

	/** Toggles tracking of the selected quest and relabels in place. */
	private final class TrackButton extends PushButton {

		private final QuestListModel.Node node;
		private final int maxWidth;

		TrackButton(QuestListModel.Node node, int maxWidth) {
			super(0, 0, buttonWidth(trackLabel(node), maxWidth), 20, trackLabel(node));
			this.node = node;
			this.maxWidth = maxWidth;
		}

		@Override
		protected void onPress(boolean reverse) {
			// Untracking passes null, which turns tracking off entirely rather than only clearing
			// the pin.
			QuestsScreen.track(isTracked(this.node) ? null : this.node.id());
			class_2561 next = trackLabel(this.node);
			setMessage(next);
			// The width is recomputed because the new label can differ in length, still capped at
			// maxWidth.
			setSize(buttonWidth(next, this.maxWidth), height());
		}

	}

}
