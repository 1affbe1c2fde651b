package telretra.editor.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.Quest;
import telretra.i18n.MessageKey;

/**
 * Pure model of the quest tree screen: layout plus tracking for a list of quests, free of any client
 * types.
 */
public final class QuestListModel {

	/** State of a quest relative to the player's progress. */
	public enum State {
		LOCKED, AVAILABLE, DONE
	}

	/** Advancement-style frame of a node. */
	public enum Frame {
		TASK, GOAL, CHALLENGE
	}

	public static final String AVAILABLE_KEY = "ui.telretra.hub.quests.available";
	public static final String LOCKED_KEY = "ui.telretra.hub.quests.locked";
	public static final String DONE_KEY = "ui.telretra.hub.quests.done";
	public static final String NODE_KEY = "ui.telretra.hub.quests.node";
	public static final String REQUIRES_KEY = "ui.telretra.hub.quests.requires";
	public static final String DRAG_KEY = "ui.telretra.hub.quests.drag";
	public static final String HINT_KEY = "ui.telretra.hub.quests.hint";
	public static final String REWARD_KEY = "ui.telretra.hub.quests.reward";
	public static final String ALL_DONE_KEY = "ui.telretra.hub.quests.all_done";
	public static final String PROGRESS_KEY = "ui.telretra.hub.quests.progress";
	public static final String LOAD_KEY = "ui.telretra.hub.quests.load";
	public static final String TRACK_KEY = "ui.telretra.hub.quests.track";
	public static final String UNTRACK_KEY = "ui.telretra.hub.quests.untrack";
	public static final String ADVANCEMENTS_KEY = "ui.telretra.hub.quests.advancements";

	/**
	 * One placed quest: positioned by forest layout, with {@link #parents} for the links, a {@link #state},
	 * and the already-resolved text.
	 */
	public record Node(
			ContentId id, int column, int row, State state, List<ContentId> parents, String title, String text,
			String hint, Map<ContentId, Integer> reward, @Nullable ContentId icon, Frame frame,
			Map<ContentId, Integer> load) {

		/**
		 * The copies keep the node immutable and independent of the caller's collections; the
		 * linked maps keep the reward and load in their given order, so the first reward key stays
		 * the first.
		 */
		public Node {
			parents = List.copyOf(parents);
			reward = Collections.unmodifiableMap(new LinkedHashMap<>(reward));
			load = Collections.unmodifiableMap(new LinkedHashMap<>(load));
		}
	}

	/**
	 * The next quest worth pointing at: the pinned one unless it is done, else the first available one;
	 * none when tracking is off.
	 */
	public static @Nullable Node tracked(
			final List<Node> nodes, final @Nullable ContentId pinned, final boolean off) {

		if (off) {
			return null;
		}
		// A pinned id that is null, unknown or already done falls through to the first available
		// node in list order.
		return nodes.stream()
				.filter(node -> node.id().equals(pinned) && node.state() != State.DONE)
				.findFirst()
				.or(() -> nodes.stream().filter(node -> node.state() == State.AVAILABLE).findFirst())
				.orElse(null);
	}

	/**
	 * The id tie-break makes the order total, so equal order values still lay out the same way on
	 * every call.
	 */
	private static final Comparator<Quest> BY_ORDER =
			Comparator.comparingInt(Quest::order).thenComparing(Quest::id);

	private QuestListModel() {}

	/** Places the quests on a forest layout: columns by depth, rows by first-parent subtree. */
	public static List<Node> tree(
			final Collection<Quest> quests,
			final Set<String> done,
			final Function<MessageKey, String> render
	) {
		// Deterministic order: by quest order, then by id.
		final List<Quest> sorted = quests.stream().sorted(BY_ORDER).toList();
		final Map<ContentId, Quest> byId = new LinkedHashMap<>();
		sorted.forEach(quest -> byId.put(quest.id(), quest));

		final Map<ContentId, Integer> columns = new HashMap<>();
		final Map<ContentId, List<Quest>> children = new HashMap<>();
		// Columns come from the recursive depth walk, and only the first known prerequisite makes
		// a quest someone's child for row placement.
		for (final Quest quest : sorted) {
			column(quest, byId, columns);
			parents(quest, byId).stream().findFirst()
					.ifPresent(parent -> children.computeIfAbsent(parent, id -> new ArrayList<>()).add(quest));
		}

		// Each root's subtree starts on the next free row: a first child shares its parent's row, each
		// further child goes below the rows used so far.
		final Map<ContentId, Integer> rows = new HashMap<>();
		int next = 0;
		for (final Quest quest : sorted) {
			if (parents(quest, byId).isEmpty()) {
				// Place returns the lowest row the subtree used, so the next root starts one row
				// below it.
				next = place(quest, next, rows, children) + 1;
			}
		}
		// Quests not reached from any root (cycles) still get a row.
		for (final Quest quest : sorted) {
			// A quest whose first-parent chain loops back never hangs from a root, so it starts
			// its own block here.
			if (!rows.containsKey(quest.id())) {
				next = place(quest, next, rows, children) + 1;
			}
		}

		final Set<ContentId> available = Quest.available(sorted, done).stream()
				.map(Quest::id)
				.collect(Collectors.toSet());
		final List<Node> nodes = new ArrayList<>();
		for (final Quest quest : sorted) {
			// Done takes precedence over available, which takes precedence over locked.
			final State state = done.contains(quest.id().toString()) ? State.DONE
					: available.contains(quest.id()) ? State.AVAILABLE : State.LOCKED;
			ContentId icon = quest.icon();
			// Without its own icon, a quest shows its first reward item, in the reward map's own
			// order.
			if (icon == null && !quest.reward().isEmpty()) {
				icon = quest.reward().keySet().iterator().next();
			}
			final List<ContentId> parents = parents(quest, byId);
			final Quest.Run run = quest.run();
			// Quests without a run are tasks; with a run, two or more known prerequisites make a
			// challenge, otherwise a goal.
			nodes.add(new Node(
					quest.id(), columns.getOrDefault(quest.id(), 0), rows.getOrDefault(quest.id(), 0),
					state, parents,
					render.apply(quest.title()), render.apply(quest.text()),
					render.apply(quest.hint()), quest.reward(), icon,
					run == null ? Frame.TASK : parents.size() >= 2 ? Frame.CHALLENGE : Frame.GOAL,
					run == null ? Map.of() : run.inventory()));
		}
		// The returned list cannot be modified.
		return List.copyOf(nodes);
	}

	/** Prerequisites that resolve to quests in the list; unknown ids are left out. */
	private static List<ContentId> parents(final Quest quest, final Map<ContentId, Quest> byId) {
		// Keeps the order of requires, so the first entry here is the first-parent link used for
		// rows.
		return quest.requires().stream().filter(byId::containsKey).toList();
	}

	/**
	 * Column is one more than the deepest known prerequisite, 0 for a root; for example, requires
	 * of columns 0 and 2 give 3.
	 */
	private static int column(final Quest quest, final Map<ContentId, Quest> byId, final Map<ContentId, Integer> columns) {
		final Integer known = columns.get(quest.id());
		if (known != null) {
			return known;
		}
		columns.put(quest.id(), 0); // Marks the quest as visited so a cycle ends instead of recursing forever
		int column = 0;
		for (final ContentId parent : parents(quest, byId)) {
			// The lookup never returns null, because parents only keeps ids that are present in
			// byId.
			column = Math.max(column, column(Objects.requireNonNull(byId.get(parent)), byId, columns) + 1);
		}
		columns.put(quest.id(), column);
		return column;
	}

	/**
	 * Places the subtree of one quest from the given row and returns the lowest row it used. The first
	 * child shares the quest's row; each further child starts below the last row used.
	 */
	private static int place(
			final Quest quest,
			final int row,
			final Map<ContentId, Integer> rows,
			final Map<ContentId, List<Quest>> children
	) {
		rows.put(quest.id(), row);
		int last = row;
		boolean first = true;
		// A child that already has a row is skipped, so a quest is placed only once even when it
		// is reached again through a cycle.
		for (final Quest child : children.getOrDefault(quest.id(), List.of())) {
			if (!rows.containsKey(child.id())) {
				// For example, with the quest on row 0, a first child spanning rows 0 and 1 puts
				// the second child on row 2.
				last = place(child, first ? row : last + 1, rows, children);
				first = false;
			}
		}
		return last;
	}

	/** True once every quest flagged as {@linkplain Quest#tutorial tutorial} is done. */
	public static boolean tutorialFinished(final Collection<Quest> quests, final Set<String> done) {
		// With no tutorial quests this is true, because allMatch holds on an empty stream.
		return quests.stream()
				.filter(Quest::tutorial)
				.allMatch(quest -> done.contains(quest.id().toString()));
	}
	/**
	 * Counts the quests whose id string is in done; done entries that match no listed quest are
	 * not counted.
	 */
	public static int doneCount(final Collection<Quest> quests, final Set<String> done) {
		return (int) quests.stream().filter(quest -> done.contains(quest.id().toString())).count();
	}
}
