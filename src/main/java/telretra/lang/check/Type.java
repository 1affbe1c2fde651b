package telretra.lang.check;

import java.util.List;

/**
 * The type of a checked value. Sizes follow the VM's memory model: {@code bool} and {@code char}
 * take 1 byte, {@code int} 4, {@code long} 8, and a pointer is a 4-byte address.
 */
public sealed interface Type
    permits Type.Primitive, Type.Pointer, Type.Array, Type.Function, Type.Error {

  /** The size of a pointer, in bytes. */
  int POINTER_SIZE = 4;

  /**
   * Shared instances that the rest of the code compares with equals; a record compares by kind, so
   * any Primitive of the same kind matches.
   */
  Primitive VOID = new Primitive(Kind.VOID);
  Primitive BOOL = new Primitive(Kind.BOOL);
  Primitive CHAR = new Primitive(Kind.CHAR);
  Primitive INT = new Primitive(Kind.INT);
  Primitive LONG = new Primitive(Kind.LONG);
  /** The type of what failed to check; it is never reported again. */
  Error ERROR = new Error();

  /** The primitive kinds. */
  enum Kind { VOID, BOOL, CHAR, INT, LONG }

  /** {@code void}, {@code bool}, {@code char} (signed), {@code int} or {@code long}. */
  record Primitive(Kind kind) implements Type {}

  /** A pointer to {@code target}. */
  record Pointer(Type target) implements Type {}

  /** {@code length} elements of {@code element}; {@code length} is -1 until an initializer
   * tells it. */
  record Array(Type element, int length) implements Type {}

  /** A function's type. */
  record Function(Type returns, List<Type> parameters, boolean variadic) implements Type {}

  /** See {@link #ERROR}. */
  record Error() implements Type {}

  /** The size in bytes; 0 for void, functions and errors. */
  default int size() {
    return switch (this) {
      case Primitive p -> switch (p.kind()) {
        case VOID -> 0;
        case BOOL, CHAR -> 1;
        case INT -> 4;
        case LONG -> 8;
      };
      case Pointer p -> POINTER_SIZE;
      // An array whose length is still -1 counts as 0 bytes: int[] gives 0, int[3] gives 12.
      case Array a -> Math.max(0, a.length()) * a.element().size();
      case Function f -> 0;
      case Error e -> 0;
    };
  }

  /** Whether it is bool, char, int or long. */
  default boolean isInteger() {
    // bool counts as an integer here, so it passes isScalar and may be tested by a condition.
    return this instanceof Primitive p && p.kind() != Kind.VOID;
  }

  /** Whether it is an integer or a pointer: what a condition may test. */
  default boolean isScalar() {
    return isInteger() || this instanceof Pointer;
  }

  /** Whether it is {@code void}. */
  default boolean isVoid() {
    return this.equals(VOID);
  }

  /** How C spells it: {@code int}, {@code char *}, {@code int[3]}. */
  default String spelling() {
    return switch (this) {
      case Primitive p -> p.kind().name().toLowerCase(java.util.Locale.ROOT);
      // A pointer to a pointer drops the space, so char ** rather than char * *.
      case Pointer p -> p.target() instanceof Pointer
          ? p.target().spelling() + "*" : p.target().spelling() + " *";
      case Array a -> a.element().spelling() + "[" + (a.length() < 0 ? "" : a.length()) + "]";
      case Function f -> {
        StringBuilder text = new StringBuilder(f.returns().spelling()).append(" (");
        for (int i = 0; i < f.parameters().size(); i++) {
          text.append(i > 0 ? ", " : "").append(f.parameters().get(i).spelling());
        }
        if (f.variadic()) {
          // An empty, non-variadic list spells (void), as C writes it: int (void), int (char *,
          // ...).
          text.append(f.parameters().isEmpty() ? "..." : ", ...");
        } else if (f.parameters().isEmpty()) {
          text.append("void");
        }
        yield text.append(')').toString();
      }
      case Error e -> "?";
    };
  }
}
