package telretra.lang.diag;

import java.util.Map;

import telretra.lang.source.Span;

/**
 * One finding of the compiler.
 *
 * @param code the stable short code
 * @param severity how serious it is
 * @param span where it is, or {@link Span#NONE}
 * @param arguments the message arguments by name: strings and integers only, so the message is
 *     the same wherever it is rendered
 */
public record Diagnostic(
    DiagnosticCode code, Severity severity, Span span, Map<String, Object> arguments) {

  /** Copies the arguments. */
  public Diagnostic {
    // Map.copyOf throws on a null name or value and gives an unmodifiable map. Later changes to
    // the caller's map do not show.
    arguments = Map.copyOf(arguments);
  }

  /** An error with the arguments given as name, value pairs. */
  public static Diagnostic error(DiagnosticCode code, Span span, Object... arguments) {
    return of(code, Severity.ERROR, span, arguments);
  }

  /** A warning with the arguments given as name, value pairs. */
  public static Diagnostic warning(DiagnosticCode code, Span span, Object... arguments) {
    return of(code, Severity.WARNING, span, arguments);
  }

  private static Diagnostic of(
      DiagnosticCode code, Severity severity, Span span, Object... arguments) {
    // A HashMap lets a later pair replace an earlier one with the same name before the copy.
    Map<String, Object> map = new java.util.HashMap<>();
    // Arguments are read in pairs, so an odd trailing one is ignored. For example, ("kind",
    // "header", "name") gives {kind=header}. A name that is not a String throws
    // ClassCastException.
    for (int i = 0; i + 1 < arguments.length; i += 2) {
      map.put((String) arguments[i], arguments[i + 1]);
    }
    return new Diagnostic(code, severity, span, map);
  }

  /** Whether it blocks compilation. */
  public boolean isError() {
    return severity == Severity.ERROR;
  }
}
