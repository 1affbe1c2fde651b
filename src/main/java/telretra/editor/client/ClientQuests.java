package telretra.editor.client;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import telretra.common.quest.QuestState;

/**
 * Client-side mirror of the quest state: the latest synced {@link QuestState},
 * with {@link #set} reporting newly-completed quests. Empty before (or without)
 * a sync.
 */
public final class ClientQuests {
    private static QuestState current = QuestState.empty();
    private static boolean synced;

    private ClientQuests() {
    }

    /** The mirrored done set. */
    public static Set<String> done() {
        return current.done();
    }

    /** The mirrored codex set. */
    public static Set<String> codex() {
        return current.codex();
    }

    /**
     * Installs fresh sync data and returns keys done that weren't before (the
     * first sync establishes the baseline and returns empty).
     */
    static Set<String> set(List<String> done, List<String> codex) {
        // Capture the old set before replacing current, because the difference is taken against
        // it.
        Set<String> before = current.done();
        // The copies are taken as sorted sets, so later changes to the synced lists do not
        // affect the mirror.
        current = new QuestState(new TreeSet<>(done), new TreeSet<>(codex));
        Set<String> fresh = newlyDone(before, current.done(), synced);
        // This is set only after the diff, so the first sync is treated as the baseline and
        // reports nothing.
        synced = true;
        return fresh;
    }

    /** Nothing before the first sync, else the keys added since {@code before}. */
    static Set<String> newlyDone(Set<String> before, Set<String> after, boolean synced) {
        if (!synced) return Set.of();
        // This is a set difference on a copy, so neither the before nor the after set is changed.
        // Keys that were removed are not reported.
        TreeSet<String> fresh = new TreeSet<>(after);
        fresh.removeAll(before);
        return Collections.unmodifiableSet(fresh);
    }

    /** Back to never-synced emptiness. */
    static void clear() {
        current = QuestState.empty();
        // After clear() the next sync counts as the first again, so it does not report every key
        // as newly done.
        synced = false;
    }
}
