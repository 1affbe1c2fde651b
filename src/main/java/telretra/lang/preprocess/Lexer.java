package telretra.lang.preprocess;

import java.util.ArrayList;
import java.util.List;

import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.source.SourceFile;
import telretra.lang.source.Span;

/**
 * Splits a file into tokens, skipping white space and comments. It never fails: a broken
 * literal becomes a token anyway and an unknown character is reported and skipped.
 */
public final class Lexer {

  /** Punctuators, longest first so that the first match is the longest. */
  private static final String[] PUNCTUATORS = {
    "...", "<<=", ">>=",
    "->", "++", "--", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||",
    "+=", "-=", "*=", "/=", "%=", "&=", "^=", "|=", "##",
    "[", "]", "(", ")", "{", "}", ".", "&", "*", "+", "-", "~", "!", "/", "%", "<", ">", "^",
    "|", "?", ":", ";", "=", ",", "#"
  };

  private Lexer() {}

  /** The tokens of {@code file}, ending with an {@link TokenKind#END} token. */
  public static List<Token> lex(SourceFile file, List<Diagnostic> diagnostics) {
    String text = file.text();
    int id = file.id();
    List<Token> tokens = new ArrayList<>();
    int i = 0;
    boolean lineStart = true;
    boolean space = false;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\n') {
        lineStart = true;
        space = true;
        i++;
        continue;
      }
      if (Character.isWhitespace(c)) {
        space = true;
        i++;
        continue;
      }
      if (text.startsWith("//", i)) {
        while (i < text.length() && text.charAt(i) != '\n') {
          i++;
        }
        space = true;
        continue;
      }
      if (text.startsWith("/*", i)) {
        int close = text.indexOf("*/", i + 2);
        if (close < 0) {
          diagnostics.add(Diagnostic.error(DiagnosticCode.LEX_UNTERMINATED,
              new Span(id, i, i + 2), "what", "comment"));
          // An unclosed comment swallows the rest of the file.
          i = text.length();
        } else {
          i = close + 2;
        }
        space = true;
        continue;
      }
      int start = i;
      TokenKind kind;
      // Character.isLetter also accepts non-ASCII letters.
      if (Character.isLetter(c) || c == '_') {
        while (i < text.length()
            && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
          i++;
        }
        kind = TokenKind.IDENTIFIER;
      } else if (Character.isDigit(c)) {
        // Letters and underscores are swallowed too, so "0x1F" and "10UL" form one token. There is
        // no `.`, so "1.5" becomes three tokens.
        while (i < text.length()
            && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
          i++;
        }
        kind = TokenKind.NUMBER;
      } else if (c == '"' || c == '\'') {
        i = quoted(text, i, c);
        if (i < 0) {
          // Decodes the open-literal result: -11 means the literal ran to offset 10.
          i = -i - 1;
          diagnostics.add(Diagnostic.error(DiagnosticCode.LEX_UNTERMINATED,
              new Span(id, start, i), "what", c == '"' ? "string" : "character"));
        }
        // An open literal still becomes a token, running to its line end.
        kind = c == '"' ? TokenKind.STRING : TokenKind.CHARACTER;
      } else {
        String found = null;
        // Longest first matters: `<<=` must be tried before `<<`, and `<<` before `<`.
        for (String punctuator : PUNCTUATORS) {
          if (text.startsWith(punctuator, i)) {
            found = punctuator;
            break;
          }
        }
        // Unknown characters such as `@` or `$` are reported and count as white space.
        if (found == null) {
          diagnostics.add(Diagnostic.error(DiagnosticCode.LEX_BAD_CHAR,
              new Span(id, i, i + 1), "char", String.valueOf(c)));
          i++;
          space = true;
          continue;
        }
        i += found.length();
        kind = TokenKind.PUNCTUATOR;
      }
      tokens.add(new Token(kind, text.substring(start, i), new Span(id, start, i), lineStart,
          space));
      lineStart = false;
      space = false;
    }
    // The END token is empty and sits at the end of the text, with lineStart set.
    tokens.add(new Token(TokenKind.END, "", new Span(id, text.length(), text.length()), true,
        true));
    return tokens;
  }

  /** The offset past a literal opened by {@code quote} at {@code start}; when it is left open,
   * {@code -end - 1} with {@code end} the end of its line. */
  private static int quoted(String text, int start, char quote) {
    int i = start + 1;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\n') {
        return -i - 1;
      }
      i++;
      // A backslash escapes the next char but not a newline, so a literal never spans lines.
      if (c == '\\' && i < text.length() && text.charAt(i) != '\n') {
        i++;
      } else if (c == quote) {
        return i;
      }
    }
    return -i - 1;
  }
}
