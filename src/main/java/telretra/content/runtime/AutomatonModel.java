package telretra.content.runtime;

import java.util.List;

import telretra.content.ContentId;

/** An automaton's kind and the hardware it carries. */
public record AutomatonModel(ContentId type, Hardware hardware) {

    /**
     * @param ramBytes the unit's memory, a whole number of KiB
     * @param speedTier the motor tier, from 1; see {@link #SPEED_PERCENT}
     */
    public record Hardware(CpuTier cpu, long ramBytes, int sensorRadius, int antennaRange, int speedTier) {

        /** Action speed by motor tier, in percent of the base speed. The figures are chosen here. */
        public static final List<Integer> SPEED_PERCENT = List.of(100, 150, 200, 300);

        /** The base motor. */
        public Hardware(CpuTier cpu, long ramBytes, int sensorRadius, int antennaRange) {
            // Speed tier 1 is 100 percent.
            this(cpu, ramBytes, sensorRadius, antennaRange, 1);
        }

        public int speedPercent() {
            // Tiers run 1 to 4. Any other tier makes List.get throw IndexOutOfBoundsException.
            return SPEED_PERCENT.get(speedTier - 1);
        }

        /** A duration of {@code baseTicks} at {@code speedPercent}, never below one tick. */
        public static int scaleTicks(int baseTicks, int speedPercent) {
            // Faster motors shorten actions. 20 base ticks at 150 percent is 13.33, rounded to 13.
            // 1 tick at 300 percent is 0.33, rounded to 0, then raised to 1.
            return Math.max(1, Math.round(baseTicks * 100f / speedPercent));
        }
    }
}
