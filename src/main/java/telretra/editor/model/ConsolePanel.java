package telretra.editor.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The console panel's accumulation logic: stdout and stderr recomposed as lines, one stream per
 * line, stdin lines as submitted, a character cap shedding the oldest lines, a scroll offset, and a
 * read slot walking the history (edge moves clamp, the view jumping to the read line).
 */
public final class ConsolePanel {
  /** The scrollback cap, in characters: the oldest lines shed past it. */
  public static final int MAX_CHARS = 65536;

  /** Where a line came from. */
  public enum Kind {
    /** Program output. */
    STDOUT,
    /** Program errors: also kept for the crash context. */
    STDERR,
    /** Lines sent to the program's input. */
    STDIN
  }

  /**
   * One drawn line.
   *
   * @param text the line, without its prefix
   * @param kind the line's source
   */
  public record Line(String text, Kind kind) {
  }

  /** The client's shared panel. */
  private static final ConsolePanel SHARED = new ConsolePanel();

  /** The scrollback, oldest first. */
  private final Deque<Line> lines = new ArrayDeque<>();
  /** The scrollback's characters, the cap's measure. */
  private int chars;
  /** The stream of the unfinished last line, or null when it is finished. */
  private @Nullable Kind open;
  /** The unread stderr backlog, each line once, for the crash context to take. */
  private final Deque<Line> unreadStderr = new ArrayDeque<>();
  /** The last blocking state pushed by the runner. */
  private boolean awaiting;
  /** The lines above the view's bottom, 0 when following. */
  private int scroll;
  /** The read slot, 0 being the newest line, -1 when no read is active. */
  private int reading = -1;

  /**
   * An empty scrollback, following the end.
   */
  @SuppressFBWarnings(
    value = "SING_SINGLETON_HAS_NONPRIVATE_CONSTRUCTOR",
    justification = "not a singleton: the shared panel is a convenience, tests build their own"
  )
  public ConsolePanel() {
    super();
  }

  /**
   * The one shared panel.
   *
   * @return the shared panel
   */
  @SuppressFBWarnings(
    value = "MS_EXPOSE_REP",
    justification = "one panel per client by design; the receiver appends, the screen reads"
  )
  public static ConsolePanel shared() {
    return SHARED;
  }

  /**
   * Appends output: the streams recompose as lines, whatever pieces the text arrives in.
   *
   * @param text the output
   * @param error whether the stream is stderr
   */
  public void append(final String text, final boolean error) {
    Kind kind = error ? Kind.STDERR : Kind.STDOUT;
    // A change of stream seals the other stream's open line, so each line holds only one stream.
    if (this.open != kind) {
      this.close();
    }
    // A trailing newline ends the loop on start = length, so no empty line is pushed. An empty
    // text pushes nothing and leaves the open line as it is.
    for (int start = 0; start < text.length(); ) {
      int newline = text.indexOf('\n', start);
      int end = newline < 0 ? text.length() : newline;
      String piece = text.substring(start, end);
      if (this.open == kind) {
        // Continues the unfinished last line: it is removed and its length subtracted, then it is
        // pushed again longer, which keeps chars exact and applies the cap again.
        Line last = this.lines.removeLast();
        this.chars -= last.text().length();
        piece = last.text() + piece;
      }
      this.push(new Line(piece, kind));
      this.open = kind;
      if (newline >= 0) {
        this.close();
      }
      start = end + 1;
    }
  }

  /**
   * One line sent to the guest's input: it closes any open output line and stands alone.
   *
   * @param line the line
   */
  public void submit(final String line) {
    this.close();
    this.push(new Line(line, Kind.STDIN));
  }

  /** Seals the open line: the stream next to it starts its own. */
  private void close() {
    if (this.open == Kind.STDERR) {
      // Each stderr line is queued for the crash context only when it is sealed, so a line in
      // progress is never taken half-written.
      this.unreadStderr.addLast(this.lines.getLast());
    }
    this.open = null;
  }

  /**
   * The scrollback to draw, oldest first.
   *
   * @return the lines
   */
  public List<Line> lines() {
    return List.copyOf(this.lines);
  }

  /** Empties the scrollback and resets the view. */
  public void clear() {
    this.lines.clear();
    this.chars = 0;
    this.open = null;
    this.unreadStderr.clear();
    this.scroll = 0;
    this.reading = -1;
  }

  /**
   * Takes the unread stderr backlog, oldest first, marking each line as sent to the crash context.
   *
   * @return the backlog
   */
  public List<Line> takeStderr() {
    List<Line> taken = List.copyOf(this.unreadStderr);
    this.unreadStderr.clear();
    return taken;
  }

  /**
   * Records the runner's blocking state.
   *
   * @param blocked whether the program waits for input
   * @return whether this push enabled the input (the rising edge the screen reacts to)
   */
  public boolean awaiting(final boolean blocked) {
    // Returns true only on a false to true change; repeated blocked pushes return false.
    boolean enabled = blocked && !this.awaiting;
    this.awaiting = blocked;
    return enabled;
  }

  /**
   * Whether the console's input field is usable: enabled only when the guest is waiting.
   *
   * @return whether the guest waits for a line
   */
  public boolean inputEnabled() {
    return this.awaiting;
  }

  /**
   * The lines above the view's bottom.
   *
   * @return the offset, 0 when following
   */
  public int scroll() {
    return this.scroll;
  }

  /**
   * Moves the view, clamping at both ends.
   *
   * @param delta the lines to move, positive scrolling up
   * @param rows the view's visible rows
   */
  public void scrollBy(final int delta, final int rows) {
    int max = Math.max(0, this.lines.size() - rows);
    this.scroll = Math.clamp(
        this.scroll + delta,
        0,
        max
    );
  }

  /**
   * The bottom-anchored window of the scrollback, the console draw source.
   *
   * @param rows the view's visible rows
   * @return the lines, oldest first
   */
  public List<Line> visible(final int rows) {
    List<Line> all = this.lines();
    int end = Math.max(0, all.size() - this.scroll);
    // The window is anchored to the bottom: with 10 lines, a scroll of 2 and 5 rows, it shows
    // lines 3 to 7.
    return all.subList(Math.max(0, end - rows), end);
  }

  /**
   * Walks the read history: the first call selects the newest line, later ones move by their delta
   * with edge clamp, and every read scrolls the view to the line.
   *
   * @param delta the lines to move, positive walking back, zero for the first jump
   * @param rows the view's visible rows
   * @return the read line, empty on an empty scrollback
   */
  public Optional<Line> read(final int delta, final int rows) {
    if (this.lines.isEmpty()) {
      return Optional.empty();
    }
    // Uses a long sum so reading + delta cannot overflow. The first call goes from -1 with a delta
    // of 0, which clamps to 0, the newest line.
    this.reading = Math.clamp(
        (long) this.reading + delta,
        0,
        this.lines.size() - 1
    );
    int max = Math.max(0, this.lines.size() - rows);
    // Scrolls only as much as needed to keep the read line on screen, bounded by the normal scroll
    // maximum.
    this.scroll = Math.clamp(
        this.scroll,
        Math.max(0, this.reading - rows + 1),
        Math.min(this.reading, max)
    );
    return Optional.of(this.lines().get(this.lines.size() - 1 - this.reading));
  }

  /**
   * The read slot: distance from the newest line, or -1 when no read is active.
   *
   * @return the slot
   */
  public int reading() {
    return this.reading;
  }

  /**
   * Appends one line, shedding the oldest past the cap while keeping at least the new one.
   *
   * @param line the line
   */
  private void push(final Line line) {
    this.lines.addLast(line);
    this.chars += line.text().length();
    // Sheds the oldest lines while over the cap, but always keeps the newest line, even if it is
    // longer than MAX_CHARS by itself.
    while (this.chars > MAX_CHARS && this.lines.size() > 1) {
      this.chars -= this.lines.removeFirst().text().length();
    }
  }
}
