package telretra.compat.registry;

/** The map color of a block; {@link Registrar} maps each one to the vanilla color. */
public enum Tint {
    /**
     * Each constant needs a vanilla color in Registrar's mapping.
     */
    METAL,
    COLOR_GREEN,
    WOOD,
    DIAMOND,
    COLOR_BLACK,
    COLOR_ORANGE
}
