package telretra.lang.preprocess;

/** The kinds of C tokens. Keywords are identifiers; the parser tells them apart. */
public enum TokenKind {
  /**
   * Keywords lex as identifiers, so they can also be macro names.
   */
  IDENTIFIER,
  NUMBER,
  CHARACTER,
  STRING,
  PUNCTUATOR,
  /** The end of the input; always the last token. */
  END
}
