package telretra.editor.codex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

import telretra.common.content.MissionOrder;
import telretra.content.ContentId;
import telretra.content.model.CodexEntry;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.i18n.MessageKey;

/** The codex index: which pages you can open and which you cannot yet.
 * <p>
 * A locked page is not hidden: it is listed greyed out, naming the mission that
 * unlocks it, when one does. */
public final class CodexIndexModel {

    public static final String TITLE_KEY = "ui.telretra.codex.title";
    public static final String LOCKED_BY_KEY = "ui.telretra.codex.locked_by";
    public static final String LOCKED_KEY = "ui.telretra.codex.locked";
    public static final String COUNT_KEY = "ui.telretra.codex.count";
    /** The fixed page about the game itself; it belongs to no pack and is always open. */
    public static final ContentId ABOUT_ID = new ContentId("telretra", "about");
    public static final String ABOUT_KEY = "ui.telretra.codex.about";

    private CodexIndexModel() {}

    /** One row of the index. */
    public record Row(ContentId id, String title, boolean unlocked, @Nullable String lockedBy) {}

    /** The rows for {@code codex}, reading unlocks from {@code unlocked} and naming
     * each locked page's blocker by the title of the first mission, in course order
     * ({@link MissionOrder}), that unlocks it. Open entries first, then the locked
     * ones, ordered by id within each group; the game's own page last. */
    public static List<Row> of(Collection<CodexEntry> codex, Collection<Mission> missions,
            Predicate<String> unlocked, Function<MessageKey, String> render) {
        // Sorted once into course order, so findFirst below picks the earliest mission that
        // unlocks a page.
        List<Mission> ordered = MissionOrder.of(missions).missions();
        List<Row> rows = new ArrayList<>();
        for (CodexEntry entry : codex) {
            ContentReference reference = new ContentReference(ContentReference.Kind.CODEX, entry.id());
            // Unlocks are keyed by the reference's string form, not by the bare id.
            boolean open = unlocked.test(reference.toString());
            // Open pages never name a blocker; a locked page that no mission unlocks keeps a null
            // blocker.
            String lockedBy = open ? null : ordered.stream()
                    .filter(mission -> mission.unlocks().contains(reference))
                    .findFirst()
                    .map(mission -> render.apply(mission.title()))
                    .orElse(null);
            rows.add(new Row(entry.id(), render.apply(entry.title()), open, lockedBy));
        }
        // False sorts before true, so negating unlocked puts open rows first; ties fall back to id
        // order.
        rows.sort(java.util.Comparator.comparing((Row row) -> !row.unlocked()).thenComparing(Row::id));
        // Added after the sort so the about page stays last whatever its id.
        rows.add(new Row(ABOUT_ID, render.apply(new MessageKey(ABOUT_KEY)), true, null));
        // The copy cannot be modified by the screen that receives it.
        return List.copyOf(rows);
    }
}
