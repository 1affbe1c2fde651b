package telretra.lang.edit;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

/** What the mouse rests on. */
public sealed interface Hover
    permits Hover.SymbolHover, Hover.MemberHover, Hover.MacroHover, Hover.TagHover {

  /**
   * A declared name.
   *
   * @param declaration its declaration, {@code int count}
   * @param header the standard header declaring it, null for the program's own names
   * @param documentation the doc key of its summary
   */
  record SymbolHover(String declaration, @Nullable String header, Optional<String> documentation)
      implements Hover {}

  /** A member of a record type. */
  record MemberHover(String record, String declaration) implements Hover {}

  /** A macro, shown by its {@code #define} line. */
  record MacroHover(String defineLine) implements Hover {}

  /** A tag name. */
  record TagHover(Kind kind, String name) implements Hover {}

  /** The kinds of tag. */
  enum Kind { STRUCT, UNION, ENUM }
}
