package telretra.editor.progress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.common.progression.ProgressSyncData;
import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.SkillTreeNode;
import telretra.i18n.MessageKey;

/**
 * Data translation for the skill tree: the nodes bucketed per branch and laid
 * out by depth (longest prerequisite chain), with their statuses.
 */
public final class SkillTreeModel {
	public static final String TITLE_KEY = "ui.telretra.skilltree.title";
	public static final String CLOSE_KEY = "ui.telretra.skilltree.close";
	public static final String NODE_KEY = "ui.telretra.skilltree.node";
	public static final String PREREQUISITES_KEY = "ui.telretra.skilltree.prerequisites";
	public static final String STORY_OFF_KEY = "ui.telretra.skilltree.story_off";

	private static final String PREFIX = "ui.telretra.skilltree.";
	private static final String NARRATION = PREFIX + "narration.";
	private static final String TREE = PREFIX + "tree.";
	private static final String DETAILS = PREFIX + "details.";

	private static final Comparator<SkillTreeModel.Node> BY_DEPTH_THEN_ID = Comparator
			.comparingInt(SkillTreeModel.Node::depth)
			.thenComparing(SkillTreeModel.Node::id);

	private final Map<SkillTreeNode.Tree, List<SkillTreeModel.Node>> columns;
	private final boolean storyEnabled;

	private SkillTreeModel(final Map<SkillTreeNode.Tree, List<SkillTreeModel.Node>> columns, final boolean storyEnabled) {
		this.columns = Collections.unmodifiableMap(columns);
		this.storyEnabled = storyEnabled;
	}

	/**
	 * @param nodes every skill node in the content set
	 * @param progress who has what, server-side
	 * @param render resolves a node's title in the player's language
	 * @return the tree's content
	 */
	public static SkillTreeModel of(final Collection<SkillTreeNode> nodes, final ProgressSyncData progress, final Function<MessageKey, String> render) {
		// Every branch gets a column up front, so even a branch without nodes maps to an empty
		// list and iterates in enum order.
		final Map<SkillTreeNode.Tree, List<SkillTreeModel.Node>> columns = new EnumMap<>(SkillTreeNode.Tree.class);
		for (final SkillTreeNode.Tree tree : SkillTreeNode.Tree.values()) {
			columns.put(tree, new ArrayList<>());
		}

		final Map<ContentId, SkillTreeNode> byId = new HashMap<>();
		for (final SkillTreeNode node : nodes) {
			byId.put(node.id(), node);
		}

		// Shared depth cache across all nodes, so each chain is walked once.
		final Map<ContentId, Integer> depths = new HashMap<>();
		for (final SkillTreeNode node : nodes) {
			final SkillTreeModel.Status status = status(node, progress);
			final boolean locked = status == Status.LOCKED;
			columns
					.computeIfAbsent(node.tree(), tree -> new ArrayList<>())
					.add(new Node(
							node.id(),
							render.apply(node.title()),
							status,
							depth(node.id(), byId, depths),
							locked ? List.of() : details(node.unlocks()),
							node.prerequisites(),
							node.prerequisites().stream().map(id -> title(id, byId, render)).toList()));
		}

		// Sorted by depth then id, so shallow prerequisites come first and ties keep a stable
		// order.
		columns.replaceAll((tree, column) -> column.stream().sorted(BY_DEPTH_THEN_ID).toList());
		return new SkillTreeModel(columns, progress.storyEnabled());
	}

	public Map<SkillTreeNode.Tree, List<SkillTreeModel.Node>> columns() {
		return this.columns;
	}

	/**
	 * @return the branch the screen opens on: the first with a locked node, or
	 *         the language branch otherwise
	 */
	public SkillTreeNode.Tree firstBranch() {
		// EnumMap iterates in enum declaration order, so the first branch with a locked node wins.
		return this.columns.entrySet().stream()
				.filter(column -> column.getValue().stream().anyMatch(node -> node.status() == Status.LOCKED))
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(SkillTreeNode.Tree.LANGUAGE);
	}

	/**
	 * Looks a node up by branch and id.
	 *
	 * @param tree the branch
	 * @param id the node's id
	 * @return the node, when it sits in that branch
	 */
	public Optional<SkillTreeModel.Node> node(final SkillTreeNode.Tree tree, final @Nullable ContentId id) {
		// A null id matches no node, so the result is empty.
		return this.columns.getOrDefault(tree, List.of()).stream().filter(node -> node.id().equals(id)).findFirst();
	}

	/**
	 * @return the explanatory note's key when story is off
	 */
	public Optional<String> noteKey() {
		return this.storyEnabled ? Optional.empty() : Optional.of(STORY_OFF_KEY);
	}

	/**
	 * @return the first locked node, for claiming focus when the screen opens
	 */
	public Optional<SkillTreeModel.Node> firstLocked() {
		return this.columns.values().stream().flatMap(Collection::stream).filter(node -> node.status() == Status.LOCKED).findFirst();
	}

	/**
	 * Narration names the status instead of conveying it by colour alone:
	 * {@code ui.telretra.skilltree.narration.<status>}.
	 *
	 * @param status a node's status
	 * @return a translation key
	 */
	public static String narrationKey(final Status status) {
		return NARRATION + status.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * @param tree a branch
	 * @return the tab key for the branch's label
	 */
	public static String treeKey(final SkillTreeNode.Tree tree) {
		// Uses the branch's JSON name, not its enum constant name.
		return TREE + tree.jsonName();
	}

	private static int depth(final ContentId id, final Map<ContentId, SkillTreeNode> byId, final Map<ContentId, Integer> depths) {
		final Integer known = depths.get(id);
		if (known != null) {
			return known;
		}
		// A zero placeholder is stored before recursing, so a prerequisite cycle stops instead of
		// recursing forever; nodes in a cycle then get depths from the placeholder.
		depths.put(id, 0);
		final SkillTreeNode node = byId.get(id);
		int depth = 0;
		// A prerequisite id absent from the content set counts as depth zero.
		if (node != null) {
			for (final ContentId prerequisite : node.prerequisites()) {
				// Depth is the longest chain: one more than the deepest prerequisite. For example,
				// a node needing A (depth 0) and B (depth 2) gets depth 3.
				depth = Math.max(depth, depth(prerequisite, byId, depths) + 1);
			}
		}
		depths.put(id, depth);
		return depth;
	}

	private static String title(final ContentId id, final Map<ContentId, SkillTreeNode> byId, final Function<MessageKey, String> render) {
		final SkillTreeNode node = byId.get(id);
		// Unknown prerequisite ids fall back to the id's text instead of a title.
		return node == null ? id.toString() : render.apply(node.title());
	}

	private static SkillTreeModel.Status status(final SkillTreeNode node, final ProgressSyncData progress) {
		// Already unlocked wins regardless of prerequisites.
		if (progress.unlocked(ContentReference.skill(node.id()).toString())) {
			return Status.UNLOCKED;
		}
		// One missing prerequisite is enough to lock the node; a node with no prerequisites is
		// available.
		for (final ContentId prerequisite : node.prerequisites()) {
			if (!progress.unlocked(ContentReference.skill(prerequisite).toString())) {
				return Status.LOCKED;
			}
		}
		return Status.AVAILABLE;
	}

	private static List<SkillTreeModel.Detail> details(final SkillTreeNode.Unlocks unlocks) {
		final List<SkillTreeModel.Detail> details = new ArrayList<>();
		detail(details, "features", unlocks.features().size());
		detail(details, "headers", unlocks.headers().size());
		detail(details, "functions", unlocks.functions().size());
		detail(details, "codex", unlocks.codex().size());
		// Categories keep a fixed order: features, headers, functions, codex.
		return List.copyOf(details);
	}

	private static void detail(final List<SkillTreeModel.Detail> details, final String name, final int count) {
		// Empty categories are left out, so a node unlocking nothing has no details.
		if (count > 0) {
			details.add(new SkillTreeModel.Detail(DETAILS + name, count));
		}
	}

	/**
	 * How a node stands for the player.
	 */
	public enum Status {
		/** Already unlocked. */
		UNLOCKED,
		/** Every prerequisite is unlocked; can be unlocked now. */
		AVAILABLE,
		/** Waiting on a prerequisite. */
		LOCKED
	}

	/**
	 * What one skill unlocks, per category, non-empty only.
	 *
	 * @param key the category line's translation key
	 * @param count how many fall in the category
	 */
	public record Detail(String key, int count) {
	}

	/**
	 * A node's screen text, assembled from its parts.
	 *
	 * @param key the composite translation key
	 * @param title the node's localised name
	 * @param statusKey the status's translation key
	 */
	public record Label(String key, String title, String statusKey) {
	}

	/**
	 * One skill node, with its status.
	 *
	 * @param id the node's id
	 * @param title the node's localised title
	 * @param status how the node stands for the player
	 * @param depth the node's vertical position, by prerequisite depth
	 * @param details what the node unlocks
	 * @param prerequisites each of the node's prerequisites
	 * @param prerequisiteTitles each of the prerequisites' localised names
	 */
	public record Node(ContentId id, String title, Status status, int depth, List<SkillTreeModel.Detail> details, List<ContentId> prerequisites, List<String> prerequisiteTitles) {
		/**
		 * @return the status's translation key
		 */
		public String statusKey() {
			// Reuses the narration key, so on-screen status text and narration always agree.
			return narrationKey(this.status);
		}

		/**
		 * @return the localised node's screen text
		 */
		public Label label() {
			return new Label(SkillTreeModel.NODE_KEY, this.title, this.statusKey());
		}
	}
}
