package telretra.editor.text;

/**
 * A zero-based position in a document, in lines and in UTF-16 units within a line.
 *
 * <p>A column counts {@code char}s, so a supplementary-plane character occupies two columns,
 * one per surrogate. That is the offset model of Java strings (see {@code PieceTable}, which
 * works in the same units).
 *
 * @param line zero-based line number
 * @param column zero-based UTF-16 column within the line
 */
public record TextPosition(int line, int column) implements Comparable<TextPosition> {

  /** The position of the first character of the first line. */
  public static final TextPosition START = new TextPosition(0, 0);

  public TextPosition {
    // A negative line or column is rejected at construction, so every position can be used as an
    // index start.
    if (line < 0 || column < 0) {
      throw new IllegalArgumentException(
          "Text positions are non-negative, got line " + line + ", column " + column);
    }
  }

  /**
   * Orders lines first, then columns.
   *
   * @param other the position to compare with
   * @return negative, zero or positive as this position precedes, equals or follows {@code
   *     other}
   */
  @Override
  public int compareTo(TextPosition other) {
    int byLine = Integer.compare(line, other.line);
    return byLine != 0 ? byLine : Integer.compare(column, other.column);
  }

  /**
   * Formats as a one-based {@code line:column}.
   *
   * @return the one-based rendering
   */
  @Override
  public String toString() {
    // Stored values are zero-based; the display adds one, so START prints as 1:1.
    return (line + 1) + ":" + (column + 1);
  }
}
