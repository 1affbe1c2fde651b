package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import telretra.common.terminal.Marker;

/**
 * The diagnostic panel's decisions, Minecraft-free so unit tests can pin them: which marker the
 * panel shows, how its message splits and wraps, and where its codex line is.
 */
public final class DiagnosticPanel {
  /** A utility class: no instances. */
  private DiagnosticPanel() {
  }

  /**
   * The marker the panel shows: the first at the caret's line, else the first error, else the
   * first marker.
   *
   * @param markers the drawn markers, sorted by position
   * @param caretLine the caret's line, 1-based
   * @return the shown marker, empty with no markers
   */
  public static Optional<Marker> select(final List<Marker> markers, final int caretLine) {
    // At the caret's line the first marker wins even if it is not an error; markers are assumed to
    // be sorted by position.
    return markers.stream()
        .filter(m -> m.line() == caretLine)
        .findFirst()
        .or(() -> markers.stream().filter(Marker::error).findFirst())
        .or(() -> markers.stream().findFirst());
  }

  /**
   * The marker's message lines, ready to draw: the message split on its newlines, a trailing empty
   * line dropped.
   *
   * @param marker the marker
   * @return the lines
   */
  public static List<String> lines(final Marker marker) {
    // The -1 limit keeps empty trailing pieces; at most one trailing empty line is then dropped,
    // and a message that is only empty stays as one line.
    List<String> lines = java.util.List.of(marker.message().split("\n", -1));
    if (lines.size() > 1 && lines.getLast().isEmpty()) {
      return lines.subList(0, lines.size() - 1);
    }
    return lines;
  }

  /**
   * Wraps message lines to a width: the first line and indented lines are kept as they are, the
   * others are wrapped.
   *
   * @param lines the split message
   * @param wrap the line wrapper (the font's, for the client)
   * @return the rows to draw
   */
  public static List<String> rows(
      final List<String> lines,
      final Function<String, List<String>> wrap
  ) {
    List<String> rows = new ArrayList<>(lines.size());
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      // The first line and lines starting with a space are never wrapped, so they can be wider
      // than the panel.
      if (i == 0 || line.startsWith(" ")) {
        // The header and indented lines keep their own layout.
        rows.add(line);
      } else {
        rows.addAll(wrap.apply(line));
      }
    }
    return List.copyOf(rows);
  }

  /**
   * Finds the codex line for the link navigation by its label.
   *
   * @param lines the split message
   * @param codexLabel the link line's label
   * @return the line index, or -1 without link line
   */
  public static int codexLine(final List<String> lines, final String codexLabel) {
    for (int i = 0; i < lines.size(); i++) {
      // The label must be followed by a space, so a line that only begins with longer text sharing
      // the label does not match.
      if (lines.get(i).startsWith(codexLabel + " ")) {
        return i;
      }
    }
    return -1;
  }
}
