package telretra.compat.registry;

/** How an entity type is built: its box and how often (in ticks) it is synced to clients. */
public record EntitySettings(float width, float height, int updateInterval) {

    /** A box of the given size, synced at the vanilla default interval of 3 ticks. */
    public static EntitySettings sized(float width, float height) {
        // Width and height are taken as given; only the interval is fixed here.
        return new EntitySettings(width, height, 3);
    }
}
