package telretra.compat.registry;

/** How a custom stat's value is shown: as a plain number or as a duration in ticks. */
public enum StatFormat {
    PLAIN,
    /**
     * A TIME stat's raw value is a tick count.
     */
    TIME
}
