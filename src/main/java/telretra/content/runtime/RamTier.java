package telretra.content.runtime;

/** The memory sizes an automaton can carry. */
public enum RamTier {
    // T5 is fixed at 16 MiB by the saved-data range; the lower tiers are quarters of the next,
    // chosen here.
    T1(64L * 1024),
    T2(256L * 1024),
    T3(1024L * 1024),
    T4(4L * 1024 * 1024),
    T5(16L * 1024 * 1024);

    /**
     * The sizes are in bytes: T1 holds 65,536 and T5 holds 16,777,216.
     */
    private final long bytes;

    RamTier(long bytes) {
        this.bytes = bytes;
    }

    public long bytes() {
        return bytes;
    }
}
