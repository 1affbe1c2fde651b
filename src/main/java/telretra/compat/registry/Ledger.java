package telretra.compat.registry;

import java.util.ArrayList;
import java.util.List;

/** The content declared through {@link Registrar}, in declaration order, until it is installed. */
public final class Ledger {

    private final List<Entry> entries = new ArrayList<>();

    public void add(Kind kind, String path, Object value) {
        // Duplicates are kept, and entries are returned in the order of the calls.
        entries.add(new Entry(kind, path, value));
    }

    /** Everything recorded so far, in order; the ledger is empty afterwards. */
    public List<Entry> drain() {
        // The entries are copied before clearing, so the returned list keeps them and cannot be
        // changed.
        List<Entry> out = List.copyOf(entries);
        entries.clear();
        return out;
    }

    /** What a declaration registers. */
    public enum Kind {
        BLOCK,
        ITEM,
        BLOCK_ENTITY,
        ENTITY,
        STAT
    }

    /** One declaration: the object under its bare path, or a stat's {@link StatFormat}. */
    public record Entry(Kind kind, String path, Object value) {}
}
