package telretra.lang.edit;

/** A range of a workspace file. */
public record Location(String path, Range range) {}
