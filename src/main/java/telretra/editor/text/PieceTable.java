package telretra.editor.text;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's character store: an immutable <em>original</em> buffer plus an append-only
 * <em>added</em> buffer, combined by a list of <em>pieces</em>. An insertion appends to the
 * added buffer and splits one piece; a deletion merely drops a range of pieces. After every
 * edit the full text and its line index are rebuilt.
 *
 * <p>Position queries use a precomputed line-start index, so mapping offsets to lines is a
 * binary search. Offsets are UTF-16 indices into the text as held in a Java {@code String}.
 *
 * <p>This class is <em>not</em> thread-safe.
 */
public final class PieceTable {

  /** One maximal run of characters that comes contiguously from one buffer. */
  private record Piece(boolean added, int start, int length) {}

  private final String original;
  private final StringBuilder added = new StringBuilder();
  private final List<Piece> pieces = new ArrayList<>();
  private int length;

  /** The materialized text, rebuilt after every edit; queries read it directly. */
  private String cachedText;

  /** Start offset of each line; index 0 is always 0. Rebuilt after every edit. */
  private int[] lineStarts;

  /**
   * Creates a buffer holding {@code text}.
   *
   * @param text the initial content; must not be {@code null}
   */
  public PieceTable(String text) {
    this.original = text;
    if (!text.isEmpty()) {
      // An empty text adds no piece; splitAt relies on pieces having positive length.
      pieces.add(new Piece(false, 0, text.length()));
    }
    this.length = text.length();
    this.cachedText = text;
    this.lineStarts = computeLineStarts(text);
  }

  /** @return the number of characters in the buffer */
  public int length() {
    return length;
  }

  /** @return the buffer's full text */
  public String text() {
    return cachedText;
  }

  /** @return the number of lines; an empty buffer has one (empty) line */
  public int lineCount() {
    return lineStarts.length;
  }

  /**
   * @param line a zero-based line number; must not be negative or at or past the line count
   *     &#8212; violations throw
   * @return the text of one line, without its trailing line break
   */
  public String line(int line) {
    int start = lineStarts[line];
    // Subtracting 1 drops the '\n'; only '\n' counts as a break, so a preceding '\r' stays in the
    // line.
    int end = line + 1 < lineStarts.length ? lineStarts[line + 1] - 1 : length;
    return cachedText.substring(start, end);
  }

  /** @return the start offset of a zero-based line */
  public int lineStart(int line) {
    return lineStarts[line];
  }

  /** @return the end offset (exclusive, the line break excluded) of a zero-based line */
  public int lineEnd(int line) {
    return line + 1 < lineStarts.length ? lineStarts[line + 1] - 1 : length;
  }

  /**
   * Maps an offset to a zero-based {@code (line, column)} position.
   *
   * @param offset a character offset; clamped to the buffer
   * @return the position of that offset
   */
  public TextPosition positionAt(int offset) {
    int clamped = Math.clamp(offset, 0, length);
    int low = 0;
    int high = lineStarts.length - 1;
    while (low < high) {
      // Upper middle, so low = mid always advances and the loop ends; it finds the last line start
      // not after the offset.
      int mid = (low + high + 1) >>> 1;
      if (lineStarts[mid] <= clamped) {
        low = mid;
      } else {
        high = mid - 1;
      }
    }
    return new TextPosition(low, clamped - lineStarts[low]);
  }

  /**
   * Maps a position to an offset, clamping lines and columns that overshoot.
   *
   * @return the offset of that position
   */
  public int offsetOf(TextPosition position) {
    int line = Math.min(position.line(), lineStarts.length - 1);
    // Column is capped at the line end, so an overshooting column lands before the line break.
    return Math.min(lineStarts[line] + position.column(), lineEnd(line));
  }

  /**
   * Inserts text at an offset.
   *
   * @param offset insertion point; must not be negative or past {@link #length()}
   * @param text the text to insert; must not be {@code null}
   */
  public void insert(int offset, String text) {
    replace(offset, 0, text);
  }

  /**
   * Removes a range of characters.
   *
   * @param offset start of the range; must not be negative or past {@link #length()}
   * @param count number of characters to remove; must not go past the end
   */
  public void delete(int offset, int count) {
    replace(offset, count, "");
  }

  /**
   * Replaces a range of characters &#8212; the primitive every edit is expressed in.
   *
   * @param offset start of the range; must not be negative or past {@link #length()}
   * @param count number of characters removed; must not go past the end
   * @param text the replacement; must not be {@code null}
   */
  public void replace(int offset, int count, String text) {
    if (count == 0 && text.isEmpty()) {
      return;
    }
    checkRange(offset, count);
    // Split both ends before removing; the second split sees the list already changed by the
    // first, which is fine since offsets are unchanged by splitting.
    int first = splitAt(offset);
    int last = splitAt(offset + count);
    // first to last covers exactly the pieces inside the removed range; an empty range removes
    // nothing.
    pieces.subList(first, last).clear();
    if (!text.isEmpty()) {
      // The added buffer only grows; replaced text stays there so earlier pieces stay valid.
      pieces.add(first, new Piece(true, added.length(), text.length()));
      added.append(text);
    }
    length += text.length() - count;
    // Full rebuild is linear in document size on each edit; queries then read cached text and line
    // starts.
    rebuild();
  }

  private void checkRange(int offset, int count) {
    if (offset < 0 || count < 0 || offset + count > length) {
      throw new IndexOutOfBoundsException(
          "Range " + offset + "+" + count + " outside buffer of length " + length);
    }
  }

  /**
   * Splits the piece containing {@code offset} so a piece boundary lands exactly there.
   *
   * @return the index of the piece that starts at {@code offset}
   */
  private int splitAt(int offset) {
    int position = 0;
    for (int i = 0; i < pieces.size(); i++) {
      Piece piece = pieces.get(i);
      // Reaching offset at a boundary returns that piece's index with no split; offset equal to
      // length falls through to pieces.size().
      if (position == offset) {
        return i;
      }
      if (offset < position + piece.length()) {
        int head = offset - position;
        pieces.set(i, new Piece(piece.added(), piece.start(), head));
        pieces.add(i + 1, new Piece(piece.added(), piece.start() + head, piece.length() - head));
        return i + 1;
      }
      position += piece.length();
    }
    return pieces.size();
  }

  private void rebuild() {
    StringBuilder builder = new StringBuilder(length);
    for (Piece piece : pieces) {
      CharSequence source = piece.added() ? added : original;
      builder.append(source, piece.start(), piece.start() + piece.length());
    }
    cachedText = builder.toString();
    lineStarts = computeLineStarts(cachedText);
  }

  private static int[] computeLineStarts(String text) {
    int breaks = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        breaks++;
      }
    }
    // Two passes: count breaks to size the array exactly, then fill it; starts[0] stays 0.
    int[] starts = new int[breaks + 1];
    int line = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        starts[line++] = i + 1;
      }
    }
    return starts;
  }
}
