/*
 * Shows the skills tab as a row of branch tabs over a scrolling column of node buttons for the
 * selected branch. method_25426 builds the tab bar, an empty scroll panel and the close button,
 * then selects the current branch on the bar. onBranch swaps in a fresh column and records each
 * node button in the buttons map, keyed by node id. focusedNodeId and the initial-focus lookup
 * both read that map, so they see only the branch currently shown. branch() and focusedNodeId let
 * a caller reopen on the same branch and node through the four-argument constructor.
 */
package telretra.editor.progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5244;
import net.minecraft.class_5250;

import org.jspecify.annotations.Nullable;

import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.content.model.SkillTreeNode;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.gui.TabBar;
import telretra.editor.gui.WrappedText;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;

/**
 * The Skills tab: abilities the player earns. Nodes are grouped by branch;
 * switching branch rebuilds the node column.
 */
public final class SkillTreeScreen extends HubScreen {

	private static final int MARGIN = 8;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_WIDTH = 90;
	private static final int BRANCHES_Y = 28;
	/** Widest a branch tab gets; narrower when the screen is small. */
	private static final int BRANCH_WIDTH = 120;
	private static final int NODES_Y = 52;
	private static final int GAP = 4;
	private static final int SCROLLBAR = 10;

	private static final List<SkillTreeNode.Tree> TREES = List.of(SkillTreeNode.Tree.values());

	private final SkillTreeModel model;
	/**
	 * The node id to focus on open; if the model finds no node for it in the opening branch, or it
	 * is null, focus starts on the close button.
	 */
	private final @Nullable ContentId focus;
	/** The current branch's buttons, in insertion order. */
	private final Map<ContentId, PushButton> buttons = new LinkedHashMap<>();
	private SkillTreeNode.Tree branch;
	/**
	 * Null until method_25426 creates the panel; onBranch does nothing while it is null.
	 */
	private @Nullable ScrollPanel list;

	public SkillTreeScreen(SkillTreeModel model, Hub hub) {
		// Defaults to the model's first branch and to the first locked node's id, or null when the
		// model reports none.
		this(model, model.firstBranch(), model.firstLocked().map(SkillTreeModel.Node::id).orElse(null), hub);
	}

	/** Opens on the given branch, focusing the given node if it is there. */
	public SkillTreeScreen(SkillTreeModel model, SkillTreeNode.Tree branch, @Nullable ContentId focus, Hub hub) {
		super(Texts.translatable("ui.telretra.skilltree.title"), HubTab.SKILLS, hub);
		this.model = model;
		this.branch = branch;
		this.focus = focus;
	}

	/** The branch for the next reopen. */
	public SkillTreeNode.Tree branch() {
		return this.branch;
	}

	/** The focused node, once buttons exist. */
	public Optional<ContentId> focusedNodeId() {
		// Empty before any buttons are built or when no node button is focused; otherwise the
		// first match in insertion order.
		return this.buttons.entrySet().stream().filter(entry -> entry.getValue().isFocused()).map(Map.Entry::getKey).findFirst();
	}

	@Override
	protected void method_25426() {
		addTabBar();
		// Tabs share the inner width evenly, capped at BRANCH_WIDTH: with three branches on a
		// 300px screen each gets (300 - 16) / 3 = 94px, and the row is centred by halving the
		// leftover width.
		int itemWidth = Math.min(BRANCH_WIDTH, (this.field_22789 - 2 * MARGIN) / TREES.size());
		int totalWidth = TREES.size() * itemWidth;
		List<class_2561> labels = new ArrayList<>();
		for (SkillTreeNode.Tree tree : TREES) {
			labels.add(Texts.translatable(SkillTreeModel.treeKey(tree)));
		}
		TabBar bar = this.add(TabBar.row(labels, (this.field_22789 - totalWidth) / 2, BRANCHES_Y, itemWidth, BUTTON_HEIGHT, this::onBranch));

		int buttonsY = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		// The panel starts with an empty box that onBranch later replaces; its height is clamped
		// to at least 1 on very short screens.
		ScrollPanel panel = this.add(new ScrollPanel(LinearBox.vertical(), Math.max(1, buttonsY - GAP - NODES_Y)));
		panel.arrange(MARGIN, NODES_Y);
		// This must be set before the select call below, because onBranch returns early while list
		// is null.
		this.list = panel;
		PushButton close = this.add(PushButton.builder(Texts.translatable("ui.telretra.skilltree.close"), () -> closeScreen())
				.bounds(this.field_22789 - MARGIN - BUTTON_WIDTH, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		bodyPanel(MARGIN - 2, NODES_Y - 2, this.field_22789 - 2 * MARGIN + 4, buttonsY - GAP - NODES_Y + 4);

		// Only onBranch fills buttons, so the lookup below finds a button only if this select has
		// run onBranch for the current branch; otherwise focus falls back to close.
		bar.select(TREES.indexOf(this.branch), false);
		Optional<SkillTreeModel.Node> kept = this.model.node(this.branch, this.focus);
		PushButton focused = kept.isPresent() ? this.buttons.get(kept.get().id()) : null;
		if (focused != null) {
			panel.preferFocus(focused);
			setInitialFocus(panel);
		} else {
			setInitialFocus(close);
		}
	}

	/** Initial focus is chosen in {@link #method_25426}. */
	@Override
	protected void setInitialFocus() {
	}

	/** Rebuilds the node column to the new branch. */
	private void onBranch(final int index) {
		ScrollPanel panel = this.list;
		if (panel == null) {
			return;
		}
		// Updating branch first lets branch() report this choice for the next reopen.
		this.branch = TREES.get(index);
		// Clearing drops the previous branch's buttons, so focus lookups never return a node from
		// another branch.
		this.buttons.clear();
		int width = this.field_22789 - 2 * MARGIN - SCROLLBAR;
		LinearBox column = LinearBox.vertical().spacing(GAP);
		// An optional note above the nodes.
		this.model.noteKey().ifPresent(note -> column.add(new WrappedText(0, 0, Texts.translatable(note), this.field_22793).setMaxWidth(width)));
		// A branch missing from the model's columns shows only the note, or nothing at all.
		for (SkillTreeModel.Node node : this.model.columns().getOrDefault(this.branch, List.of())) {
			this.buttons.put(node.id(), column.add(nodeButton(node, width)));
		}
		panel.setContent(column);
	}

	/**
	 * A node: the label, with prerequisites and details as a tooltip. Pressing
	 * it does nothing.
	 */
	private static PushButton nodeButton(final SkillTreeModel.Node node, final int width) {
		// The tooltip gets one comma-joined prerequisites line when any exist, then one line per
		// detail with its count; with no lines, the button has no tooltip.
		List<class_2561> tooltip = new ArrayList<>();
		if (!node.prerequisiteTitles().isEmpty()) {
			tooltip.add(Texts.translatable("ui.telretra.skilltree.prerequisites",
					String.join(", ", node.prerequisiteTitles())));
		}
		for (SkillTreeModel.Detail detail : node.details()) {
			tooltip.add(Texts.translatable(detail.key(), detail.count()));
		}
		return PushButton.builder(label(node), () -> {
				})
				.bounds(0, 0, width, BUTTON_HEIGHT)
				.tooltip(tooltip.isEmpty() ? null : class_5244.method_37109(tooltip))
				.build();
	}

	private static class_5250 label(final SkillTreeModel.Node node) {
		SkillTreeModel.Label label = node.label();
		// The label key is filled with the node title and the translated status text.
		class_5250 text = Texts.translatable(label.key(), label.title(), Texts.translatable(label.statusKey()));
		// Colour follows status: unlocked and locked nodes get their own formatting, and available
		// nodes keep the default style.
		return switch (node.status()) {
			case UNLOCKED -> text.method_27692(class_124.field_1060);
			case AVAILABLE -> text;
			case LOCKED -> text.method_27692(class_124.field_1080);
		};
	}
}
