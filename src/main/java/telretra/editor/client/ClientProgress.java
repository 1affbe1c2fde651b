package telretra.editor.client;

import telretra.common.progression.ProgressSyncData;

/**
 * Client-side mirror of the progression data: the latest synced {@link
 * ProgressSyncData}, or the empty data before (or without) a sync.
 */
public final class ClientProgress {
    /**
     * The value is never null; before a sync and after clear() it holds the empty data.
     */
    private static ProgressSyncData current = ProgressSyncData.empty();

    private ClientProgress() { }

    /** The current mirror. */
    public static ProgressSyncData current() {
        return current;
    }

    /** Installs a freshly-synced mirror. */
    static void set(ProgressSyncData data) {
        current = data;
    }

    /** Back to the empty data. */
    static void clear() {
        current = ProgressSyncData.empty();
    }
}
