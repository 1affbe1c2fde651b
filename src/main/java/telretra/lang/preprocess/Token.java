package telretra.lang.preprocess;

import telretra.lang.source.Span;

/**
 * One token. A token produced by a macro expansion carries the span of the macro's use.
 *
 * @param kind what it is
 * @param text its spelling, quotes and escapes included for literals
 * @param span where it is
 * @param lineStart whether it is the first token of its line (a {@code #} there starts a
 *     directive)
 * @param spaceBefore whether white space or a comment precedes it
 */
public record Token(
    TokenKind kind, String text, Span span, boolean lineStart, boolean spaceBefore) {

  /** Whether this is a punctuator or identifier spelled {@code text}. */
  public boolean is(String text) {
    // Literals and END never match, so a string "(" is never taken for a punctuator.
    return kind != TokenKind.END && kind != TokenKind.STRING && kind != TokenKind.CHARACTER
        && this.text.equals(text);
  }

  /** The same token moved to {@code span}. */
  public Token at(Span span) {
    // Only the span changes, and lineStart and spaceBefore are kept.
    return new Token(kind, text, span, lineStart, spaceBefore);
  }
}
