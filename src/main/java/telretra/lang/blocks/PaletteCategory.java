package telretra.lang.blocks;

/** The palette's groups, in the order the palette shows them. */
public enum PaletteCategory { AUTOMATON, CONTROL, VARIABLES, OPERATORS, FUNCTIONS, LIBRARY }
