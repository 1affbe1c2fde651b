package telretra.lang.diag;

import java.util.Map;

import telretra.lang.source.LineMap;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;

/**
 * Renders a diagnostic as plain text: a header line, then for a located one the source line and
 * a caret line (both starting with a space), then the codex line.
 *
 * <pre>
 * main.c:3:9: error: expected ';' [syntax.expected]
 *     3 | int x = 1
 *       |         ^
 * Codex: syntax.expected
 * </pre>
 */
public final class DiagnosticRenderer {

  /** The key of the codex line's label. */
  public static final String CODEX_LABEL_KEY = "diag.label.codex";

  private final SourceManager sources;
  private final MessageResolver resolver;

  public DiagnosticRenderer(SourceManager sources, MessageResolver resolver) {
    this.sources = sources;
    this.resolver = resolver;
  }

  /** The multi-line text of {@code diagnostic}. */
  public String render(Diagnostic diagnostic) {
    // The label is resolved per severity: diag.label.error, diag.label.warning or diag.label.note.
    String label = resolver.text(diagnostic.severity().labelKey(), Map.of());
    String message = resolver.text(diagnostic.code().messageKey(), diagnostic.arguments());
    StringBuilder out = new StringBuilder();
    if (diagnostic.span().isNone()) {
      out.append(label).append(": ").append(message);
      out.append(" [").append(diagnostic.code().id()).append(']');
    } else {
      // The span must belong to the SourceManager given at construction.
      SourceFile file = sources.fileOf(diagnostic.span());
      LineMap lines = file.lineMap();
      int start = diagnostic.span().start();
      int line = lines.lineOf(start);
      int column = lines.columnOf(start);
      out.append(file.path()).append(':').append(line).append(':').append(column).append(": ")
          .append(label).append(": ").append(message);
      out.append(" [").append(diagnostic.code().id()).append(']');
      String text = file.text().substring(lines.lineStart(line), lines.lineEnd(line));
      String number = Integer.toString(line);
      String gutter = " ".repeat(Math.max(1, 5 - number.length()));
      out.append('\n').append(gutter).append(number).append(" | ").append(text);
      // This is a blank gutter as wide as the gutter and number above, so both bars line up.
      out.append('\n').append(" ".repeat(gutter.length() + number.length())).append(" | ");
      // The caret line keeps the tabs of the source line, so the caret lines up under it.
      for (int i = 0; i < column - 1; i++) {
        out.append(text.charAt(i) == '\t' ? '\t' : ' ');
      }
      // A span running past its line is cut at the line end. A zero-width or empty span still gets
      // one caret. For example, start 8 and end 11 give "^~~".
      int width = Math.min(diagnostic.span().end(), lines.lineEnd(line)) - start;
      out.append('^').append("~".repeat(Math.max(0, width - 1)));
    }
    // The codex line is added for located and unlocated diagnostics alike.
    out.append('\n').append(resolver.text(CODEX_LABEL_KEY, Map.of())).append(' ')
        .append(diagnostic.code().id());
    return out.toString();
  }
}
