package telretra.lang.blocks;

/**
 * A block the palette offers.
 *
 * @param category its group
 * @param key the translation key of its sentence pattern, {@code ui.telretra.blocks.pattern.while}
 * @param code the C it writes
 * @param statement whether it is a statement (or an item) rather than an expression
 */
public record PaletteEntry(PaletteCategory category, String key, String code, boolean statement) {}
