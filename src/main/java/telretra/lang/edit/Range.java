package telretra.lang.edit;

/** The text from {@code start} up to {@code end}. */
public record Range(Position start, Position end) {}
