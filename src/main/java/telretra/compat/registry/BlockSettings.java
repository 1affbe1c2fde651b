package telretra.compat.registry;

/** How a block is built: its map tint and how hard it is to break and to blow up. */
public record BlockSettings(Tint tint, float hardness, float resistance) {

    /** A block of the given tint with the hardness and resistance every Telretra block shares. */
    public static BlockSettings of(Tint tint) {
        // Changing these numbers changes every block made through of.
        return new BlockSettings(tint, 1.5F, 6.0F);
    }
}
