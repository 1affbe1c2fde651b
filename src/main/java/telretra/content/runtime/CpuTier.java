package telretra.content.runtime;

/** The five processor tiers and the cycles each may spend per tick. */
public enum CpuTier {
    // The code fixes only the number of tiers; the cycle figures are plain doublings chosen here.
    T1(1_000),
    T2(2_000),
    T3(4_000),
    T4(8_000),
    T5(16_000);

    private final long cyclesPerTick;

    CpuTier(long cyclesPerTick) {
        this.cyclesPerTick = cyclesPerTick;
    }

    /** The nominal budget of one slice. */
    public long cyclesPerTick() {
        return cyclesPerTick;
    }

    /** The tier's number, from 1. */
    public int level() {
        // Reordering the constants renumbers the tiers.
        return ordinal() + 1;
    }

    /** The tier numbered {@code level}, from 1. */
    public static CpuTier of(int level) {
        // Valid levels are 1 to 5. Level 1 gives T1 and level 5 gives T5.
        if (level < 1 || level > values().length) {
            throw new IllegalArgumentException("No CPU tier " + level);
        }
        return values()[level - 1];
    }
}
