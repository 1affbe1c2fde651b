package telretra.common.mirror;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/// Settles a burst of file events into the keys to read: the disk
/// mirror's debounce, made a value that decides and holds nothing else.
///
/// A key settles once it has been quiet for `QUIET_TICKS`, or at the
/// latest `MAX_TICKS` after it was first offered.
public final class MirrorCoalescer {

    /// Ticks of silence before a burst is read.
    public static final int QUIET_TICKS = 10;
    /// A busy folder must not postpone every mirror forever.
    public static final int MAX_TICKS = 40;
    /// What the pending map may hold before new keys fold into `ALL`.
    public static final int MAX_PENDING = 256;
    /// The overflow key, standing for the whole folder.
    public static final String ALL = "*";

    /// What an event names, the way the OS reports it: a directory and
    /// a child of unknown standing.
    public record Key(Path directory, String name) {}

    /// Pending keys, each with the tick it was first and last offered at.
    private final Map<Key, long[]> pending = new LinkedHashMap<>();

    /// Remembers that `key` needs its file read from disk. Reported again,
    /// it only moves the last tick; a map at capacity stops tracking event
    /// paths and asks for the whole folder instead.
    public void offer(Key key, long tick) {
        // The map is not synchronised, so offers and `settled` must come from one thread.
        long[] ticks = pending.get(key);
        if (ticks != null) {
            // A repeat keeps the first tick, so a key offered every tick still settles `MAX_TICKS`
            // after it first arrived.
            ticks[1] = tick;
            return;
        }
        // Past capacity, new keys fold into the folder-wide key; merging
        // keeps its first tick, so `MAX_TICKS` still caps the wait.
        Key stored = pending.size() >= MAX_PENDING ? new Key(key.directory(), ALL) : key;
        // Merging matters only for the folded key: a second overflow into the same directory moves
        // its last tick but keeps the first.
        pending.merge(stored, new long[] {tick, tick}, (old, fresh) -> new long[] {old[0], tick});
    }

    /// The keys whose burst has gone quiet or run too long, forgotten as
    /// they are returned: a path that arrives afterwards begins a new burst.
    public List<Key> settled(long tick) {
        List<Key> out = new ArrayList<>();
        for (var it = pending.entrySet().iterator(); it.hasNext();) {
            var entry = it.next();
            long[] ticks = entry.getValue();
            // With first 100 and last 105, tick 115 settles by quiet; with first 100 and last 139,
            // tick 140 settles by the 40-tick cap.
            if (tick - ticks[1] >= QUIET_TICKS || tick - ticks[0] >= MAX_TICKS) {
                out.add(entry.getKey());
                // Removing through the iterator avoids a concurrent modification while walking the
                // map; insertion order keeps output in first-offered order.
                it.remove();
            }
        }
        return out;
    }

    public boolean isEmpty() {
        return pending.isEmpty();
    }
}
