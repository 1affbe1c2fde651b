package telretra.lang.edit;

/**
 * A place in a file.
 *
 * @param line the 0-based line
 * @param character the 0-based character on the line
 */
public record Position(int line, int character) {}
