package telretra.common.terminal;

/**
 * One diagnostic as the editor draws it: 0-based line and column, the squiggled width, the short
 * code (a {@code W} code is a warning), the rendered message, and whether it is an error.
 */
public record Marker(int line, int column, int length, String code, String message, boolean error) {}
