package telretra.lang.source;

import java.util.Arrays;

/** The line starts of a text, for converting offsets to 1-based lines and columns and back. */
public final class LineMap {

  private final int[] starts;
  private final int length;

  private LineMap(int[] starts, int length) {
    this.starts = starts;
    this.length = length;
  }

  /** Indexes the line starts of {@code text}; a line ends at {@code \n}. */
  public static LineMap of(String text) {
    int[] starts = new int[16];
    int count = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        if (count == starts.length) {
          starts = Arrays.copyOf(starts, count * 2);
        }
        // A text ending in \n gets a last empty line. For "a\nb" the starts are [0, 2].
        starts[count++] = i + 1;
      }
    }
    return new LineMap(Arrays.copyOf(starts, count), text.length());
  }

  /** The 1-based line holding {@code offset}; offsets are clamped to {@code [0, length]}. */
  public int lineOf(int offset) {
    int clamped = Math.max(0, Math.min(offset, length));
    int found = Arrays.binarySearch(starts, clamped);
    // A miss gives -(insertion point) - 1; the line is the one starting before that point.
    return found >= 0 ? found + 1 : -found - 1;
  }

  /** The 1-based column of {@code offset} on its line. */
  public int columnOf(int offset) {
    int clamped = Math.max(0, Math.min(offset, length));
    return clamped - starts[lineOf(clamped) - 1] + 1;
  }

  /** The offset of the first character of the 1-based {@code line}, clamped to the known lines. */
  public int lineStart(int line) {
    return starts[Math.max(1, Math.min(line, starts.length)) - 1];
  }

  /** The offset just past the last character of the 1-based {@code line}, its newline excluded. */
  public int lineEnd(int line) {
    int index = Math.max(1, Math.min(line, starts.length));
    // The next line's start minus 1 drops the \n. The last line ends at the text length.
    return index < starts.length ? starts[index] - 1 : length;
  }
}
