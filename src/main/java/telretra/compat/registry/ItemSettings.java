package telretra.compat.registry;

/** How an item is built: how many fit in one stack. */
public record ItemSettings(int stackSize) {

    /** Stacks of 64, the vanilla default. */
    public static final ItemSettings DEFAULT = new ItemSettings(64);

    public static ItemSettings stacking(int stackSize) {
        // The size is taken as given. stacking(64) equals DEFAULT, since records compare by value.
        return new ItemSettings(stackSize);
    }
}
