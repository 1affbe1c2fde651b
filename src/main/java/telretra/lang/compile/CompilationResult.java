package telretra.lang.compile;

import java.util.List;
import java.util.Map;
import java.util.Set;

import telretra.lang.check.Checked;
import telretra.lang.diag.Diagnostic;

/** The outcome of compiling a program's front end. */
public sealed interface CompilationResult
    permits CompilationResult.Success, CompilationResult.Failure,
        CompilationResult.InternalError {

  /** The diagnostics, sorted by file and position; those without a location last. */
  List<Diagnostic> diagnostics();

  /**
   * The program has no errors (it may have warnings).
   *
   * @param sourceLines per player file (standard headers excluded), the lines that hold code
   * @param constructs the construct ids used in the player's files, sorted
   * @param program the checked, typed tree, ready for code generation
   */
  record Success(
      List<Diagnostic> diagnostics, Map<String, Integer> sourceLines, Set<String> constructs,
      Checked.Program program) implements CompilationResult {

    /** Copies the collections; the constructs are kept sorted. */
    public Success {
      diagnostics = List.copyOf(diagnostics);
      sourceLines = Map.copyOf(sourceLines);
      constructs = java.util.Collections.unmodifiableSortedSet(new java.util.TreeSet<>(constructs));
    }
  }

  /** The program has errors. */
  record Failure(List<Diagnostic> diagnostics) implements CompilationResult {
    public Failure {
      diagnostics = List.copyOf(diagnostics);
    }
  }

  /** The compiler itself failed; the diagnostics say so ({@code compiler.internal}). */
  record InternalError(List<Diagnostic> diagnostics) implements CompilationResult {
    public InternalError {
      diagnostics = List.copyOf(diagnostics);
    }
  }
}
