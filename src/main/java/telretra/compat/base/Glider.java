package telretra.compat.base;

/**
 * Smooths an entity toward the pose it was last sent; see {@link Glide}.
 */
public interface Glider {

    /** How many steps the next glide takes. */
    void setLength(int ticks);

    /** Takes one step toward the target pose. */
    void interpolate();
}
