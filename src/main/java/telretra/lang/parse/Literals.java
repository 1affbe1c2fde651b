package telretra.lang.parse;

import org.jspecify.annotations.Nullable;

/** Decodes the escapes of character and string literals. */
final class Literals {

  private Literals() {}

  /**
   * The text between the quotes of {@code literal}, escapes decoded; null if an escape is
   * malformed. A literal left open (the lexer reported it) runs to its end.
   */
  static @Nullable String decode(String literal) {
    boolean closed = literal.length() >= 2
        && literal.charAt(literal.length() - 1) == literal.charAt(0);
    StringBuilder out = new StringBuilder();
    int end = closed ? literal.length() - 1 : literal.length();
    for (int i = 1; i < end; i++) {
      char c = literal.charAt(i);
      if (c != '\\') {
        out.append(c);
        continue;
      }
      if (++i >= end) {
        return null;
      }
      char e = literal.charAt(i);
      switch (e) {
        case 'n' -> out.append('\n');
        case 't' -> out.append('\t');
        case 'r' -> out.append('\r');
        case 'a' -> out.append('\u0007');
        case 'b' -> out.append('\b');
        case 'f' -> out.append('\f');
        case 'v' -> out.append('\u000b');
        case '\\', '\'', '"', '?' -> out.append(e);
        case 'x' -> {
          int start = i + 1;
          while (i + 1 < end && Character.digit(literal.charAt(i + 1), 16) >= 0) {
            i++;
          }
          if (i < start) {
            return null;
          }
          try {
            out.append((char) (Integer.parseInt(literal.substring(start, i + 1), 16) & 0xFF));
          } catch (NumberFormatException ex) {
            return null;
          }
        }
        default -> {
          if (e < '0' || e > '7') {
            return null;
          }
          int start = i;
          while (i + 1 < end && i - start < 2 && literal.charAt(i + 1) >= '0'
              && literal.charAt(i + 1) <= '7') {
            i++;
          }
          out.append((char) (Integer.parseInt(literal.substring(start, i + 1), 8) & 0xFF));
        }
      }
    }
    return out.toString();
  }
}
