package telretra.lang.source;

/**
 * A half-open range {@code [start, end)} of character offsets inside one source file.
 *
 * @param fileId the {@link SourceFile#id()} the offsets belong to, or -1 for {@link #NONE}
 * @param start the offset of the first character
 * @param end the offset just past the last character
 */
public record Span(int fileId, int start, int end) {

  /** No location: a diagnostic about the program as a whole. */
  public static final Span NONE = new Span(-1, 0, 0);

  /** Whether this is {@link #NONE}. */
  public boolean isNone() {
    return fileId < 0;
  }

  /**
   * The span from this one's start to {@code other}'s end; this span alone when the two lie in
   * different files or {@code other} ends before this one starts.
   */
  public Span to(Span other) {
    // This is returned unchanged when the files differ or other ends before this starts.
    if (other.fileId != fileId || other.end < start) {
      return this;
    }
    // max keeps this end when other lies inside: [5,9) to [6,7) is [5,9).
    return new Span(fileId, start, Math.max(end, other.end));
  }
}
