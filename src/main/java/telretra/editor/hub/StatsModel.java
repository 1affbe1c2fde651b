package telretra.editor.hub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import telretra.common.progression.ProgressSyncData;
import telretra.content.model.CodexEntry;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.model.SkillTreeNode;

/** The Stats panel counts, assembled from what the player has done and what exists. */
public record StatsModel(List<Line> lines) {

    /** One counted thing: a label and how far the player has got. */
    public record Line(String key, int done, int total) {}

    /**
     * Translation keys for the rows; the UI also reads them by name.
     */
    public static final String MISSIONS_KEY = "ui.telretra.hub.stats.missions";
    public static final String STARS_KEY = "ui.telretra.hub.stats.stars";
    public static final String CODEX_KEY = "ui.telretra.hub.stats.codex";
    public static final String SKILLS_KEY = "ui.telretra.hub.stats.skills";
    public static final String QUESTS_KEY = "ui.telretra.hub.stats.quests";

    public static final String LEVEL_KEY = "ui.telretra.hub.stats.level";
    public static final String CURRENT_KEY = "ui.telretra.hub.stats.current";
    public static final String CLOSE_KEY = "ui.telretra.hub.close";

    /**
     * Defensive copy keeps the record's list fixed.
     */
    public StatsModel {
        lines = List.copyOf(lines);
    }

    /**
     * Counts the player's progress: the mission and star rows only when the story logic is on,
     * the codex entries opened either way, the skill rows only when the story logic is on, and
     * the quest counts.
     *
     * @param opened whether a codex entry is open, by codex key
     */
    public static StatsModel of(final ProgressSyncData progress, final Collection<Mission> missions,
                                final Collection<CodexEntry> entries, final Collection<SkillTreeNode> nodes,
                                final Predicate<String> opened, final int questsDone, final int questsTotal) {
        final List<Line> lines = new ArrayList<>();
        // Missions without a progress row are still counted in the totals, using whatever row
        // progress.row returns for them.
        if (progress.storyEnabled()) {
            int completed = 0;
            int earned = 0;
            int total = 0;
            for (final Mission mission : missions) {
                final ProgressSyncData.MissionRow row = progress.row(mission.id().toString());
                completed += row.completed() ? 1 : 0;
                earned += row.stars().size();
                // The total is every star defined across missions, not just the stars on completed
                // ones.
                total += mission.stars().size();
            }
            lines.add(new Line(MISSIONS_KEY, completed, missions.size()));
            lines.add(new Line(STARS_KEY, earned, total));
        }
        // Opened state is looked up by the entry's codex reference string.
        final long read = entries.stream()
                .filter(entry -> opened.test(new ContentReference(ContentReference.Kind.CODEX, entry.id()).toString()))
                .count();
        lines.add(new Line(CODEX_KEY, (int) read, entries.size()));
        if (progress.storyEnabled()) {
            final long unlocked = nodes.stream()
                    .filter(node -> progress.unlocked(ContentReference.skill(node.id()).toString()))
                    .count();
            lines.add(new Line(SKILLS_KEY, (int) unlocked, nodes.size()));
        }
        // Quest counts are passed in already computed and are not checked against each other.
        lines.add(new Line(QUESTS_KEY, questsDone, questsTotal));
        return new StatsModel(lines);
    }
}
