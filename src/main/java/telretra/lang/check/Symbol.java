package telretra.lang.check;

import telretra.lang.source.Span;

/**
 * A declared name, resolved. Ids are dense in declaration order within one checked program.
 *
 * @param id the symbol's number in its program
 * @param name the name
 * @param kind what it names
 * @param type its type ({@link Type.Function} for the function kinds)
 * @param span where it is declared (the defining declaration for a defined function)
 */
public record Symbol(int id, String name, Kind kind, Type type, Span span) {

  /** What a symbol names. */
  public enum Kind {
    /** A global variable. */
    GLOBAL,
    /** A local variable of a function. */
    LOCAL,
    /** A parameter of a function. */
    PARAMETER,
    /** A function of the program. */
    FUNCTION,
    /** A C library function declared by a standard header, run natively by the VM. */
    LIBRARY,
    /** A bot API function of {@code <telretra/bot.h>} (see {@link telretra.lang.api.ApiFunctions}). */
    API
  }

  /** Whether it names a variable (global, local or parameter). */
  public boolean isVariable() {
    // Only these three kinds get storage (a global address or a frame offset); the function kinds
    // are called, never loaded or stored.
    return kind == Kind.GLOBAL || kind == Kind.LOCAL || kind == Kind.PARAMETER;
  }
}
