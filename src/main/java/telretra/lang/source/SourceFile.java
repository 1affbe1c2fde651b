package telretra.lang.source;

/**
 * One file of a compilation.
 *
 * @param id the dense id its {@link SourceManager} gave it, starting at 0
 * @param path the workspace path ({@code main.c}) or the header name ({@code telretra/bot.h})
 * @param text the whole text
 * @param lineMap the line index of {@code text}
 * @param system whether it is a standard header rather than a player's file
 */
public record SourceFile(int id, String path, String text, LineMap lineMap, boolean system) {

  /** The text under {@code span}, which must lie in this file. */
  public String text(Span span) {
    // Span offsets index this text directly, so a span from another file can throw or give the
    // wrong text.
    return text.substring(span.start(), span.end());
  }
}
