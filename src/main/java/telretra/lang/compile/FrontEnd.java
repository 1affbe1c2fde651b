package telretra.lang.compile;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import telretra.lang.check.Checker;
import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.parse.Parser;
import telretra.lang.preprocess.IncludeResolver;
import telretra.lang.preprocess.InMemoryIncludeResolver;
import telretra.lang.preprocess.Lexer;
import telretra.lang.preprocess.Preprocessor;
import telretra.lang.preprocess.Token;
import telretra.lang.profile.ConstructIds;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;
import telretra.lang.source.Span;

/**
 * The front end in one call: preprocess, parse, check, and gate by the language profile. It
 * needs no back end; code generation starts from {@link CompilationResult.Success#program()}.
 */
public final class FrontEnd {

  /**
   * Everything the front end learnt about a file, errors or not (for the editing services).
   *
   * @param main the file analysed
   * @param preprocessed the preprocessor's output (macros, includes, files read)
   * @param parsed the syntax tree
   * @param checked the checked tree, symbols and uses
   * @param diagnostics every finding, sorted (see {@link CompilationResult#diagnostics()})
   * @param sourceLines per player file read, the lines that hold code
   * @param constructs the construct ids used in the player's files, sorted
   */
  public record Analysis(
      SourceFile main, Preprocessor.Result preprocessed, Parser.Result parsed,
      Checker.Result checked, List<Diagnostic> diagnostics, Map<String, Integer> sourceLines,
      Set<String> constructs) {

    /** Whether any diagnostic is an error. */
    public boolean hasErrors() {
      return diagnostics.stream().anyMatch(Diagnostic::isError);
    }
  }

  /**
   * Located diagnostics sort by file id, then by start offset. Unlocated ones (Span.NONE) sort
   * last through MAX_VALUE. The list sort is stable, so equal keys keep the order they were added
   * in: preprocessor, parser, checker, then profile findings.
   */
  private static final Comparator<Diagnostic> ORDER = Comparator
      .comparingInt((Diagnostic d) -> d.span().isNone() ? Integer.MAX_VALUE : d.span().fileId())
      .thenComparingInt(d -> d.span().start());

  private FrontEnd() {}

  /**
   * Compiles {@code main} of {@code workspace} (path to text); the workspace's other files serve
   * {@code #include "…"}. The files read are registered into {@code sources}, main first. It
   * never throws: a crash of the compiler gives an {@link CompilationResult.InternalError}.
   */
  public static CompilationResult compile(
      SourceManager sources, Map<String, String> workspace, String main,
      LanguageProfile profile) {
    try {
      // A main absent from the workspace compiles as empty text. It is registered first, so it is
      // in the sources before any include.
      SourceFile file = sources.add(main, workspace.getOrDefault(main, ""), false);
      // The workspace map is copied rather than changed, and main is left out, so a quoted include
      // cannot name the main file.
      Map<String, String> others = new LinkedHashMap<>(workspace);
      others.remove(main);
      IncludeResolver resolver = StandardHeaders.withWorkspace(sources,
          InMemoryIncludeResolver.ofHeaders(sources, others, List.of()));
      Analysis analysis = analyze(sources, file, resolver, profile);
      List<Diagnostic> diagnostics = new ArrayList<>(analysis.diagnostics());
      // A missing main is only told when nothing else is wrong: a broken main often is one.
      if (analysis.checked().program().main() == null && !analysis.hasErrors()) {
        // Nothing else was wrong, so this error alone turns the result into a Failure below.
        diagnostics.add(Diagnostic.error(DiagnosticCode.MAIN_MISSING, Span.NONE));
      }
      // This checks the local list, not analysis.hasErrors(), so the MAIN_MISSING just added
      // counts.
      if (diagnostics.stream().anyMatch(Diagnostic::isError)) {
        return new CompilationResult.Failure(diagnostics);
      }
      return new CompilationResult.Success(diagnostics, analysis.sourceLines(),
          analysis.constructs(), analysis.checked().program());
    } catch (RuntimeException | StackOverflowError ex) {
      // StackOverflowError is caught as well as RuntimeException, so runaway recursion on the
      // input also ends here. Other Errors still propagate. String.valueOf gives the exception's
      // class name and message.
      return new CompilationResult.InternalError(List.of(Diagnostic.error(
          DiagnosticCode.INTERNAL, Span.NONE, "detail", String.valueOf(ex))));
    }
  }

  /**
   * Analyses {@code main}, a file of {@code sources}, with includes from {@code resolver} (which
   * registers into the same sources), checking it against {@code profile}. Broken text gives an
   * analysis too.
   */
  public static Analysis analyze(
      SourceManager sources, SourceFile main, IncludeResolver resolver, LanguageProfile profile) {
    Preprocessor.Result preprocessed = Preprocessor.run(main, resolver);
    Parser.Result parsed = Parser.parse(preprocessed.tokens());
    Checker.Result checked = Checker.check(parsed.unit(), sources);
    List<Diagnostic> diagnostics = new ArrayList<>(preprocessed.diagnostics());
    diagnostics.addAll(parsed.diagnostics());
    diagnostics.addAll(checked.diagnostics());

    // A TreeMap copy leaves the checker's map unchanged and walks the ids in sorted order, so the
    // locked-construct diagnostics come out in a fixed order.
    Map<String, Span> uses = new TreeMap<>(checked.constructs());
    for (Preprocessor.Macro macro : preprocessed.definitions()) {
      // A #define inside a standard header is not the player's use of the construct. putIfAbsent
      // keeps a span the checker already recorded; otherwise it keeps the first player definition.
      if (!isSystem(preprocessed, macro.span())) {
        uses.putIfAbsent(ConstructIds.DEFINE, macro.span());
      }
    }
    for (Preprocessor.Include include : preprocessed.includes()) {
      // Includes written inside a standard header are neither counted nor gated.
      if (include.from().system()) {
        continue;
      }
      // Only a quoted include that resolved to a player file counts as a local include. An
      // unresolved one (file null) counts for nothing here.
      if (!include.angled() && include.file() != null && !include.file().system()) {
        uses.putIfAbsent(ConstructIds.INCLUDE_LOCAL, include.span());
      }
      // Header gating applies only to includes that resolved to a standard header.
      if (include.file() != null && include.file().system()
          && !profile.allowsHeader(include.name())) {
        diagnostics.add(locked(include.span(), "header", include.name()));
      }
    }
    uses.forEach((id, span) -> {
      if (!profile.allowsConstruct(id)) {
        diagnostics.add(locked(span, "construct", id));
      }
    });
    // Calls are sorted by name so the locked-function diagnostics have a fixed order before the
    // stable sort.
    checked.calls().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(call -> {
      if (!profile.allowsFunction(call.getKey())) {
        diagnostics.add(locked(call.getValue(), "function", call.getKey()));
      }
    });
    diagnostics.sort(ORDER);

    Map<String, Integer> lines = new TreeMap<>();
    // Standard headers get no line count; only the player's files read are counted.
    for (SourceFile file : preprocessed.files()) {
      if (!file.system()) {
        lines.put(file.path(), codeLines(file));
      }
    }
    return new Analysis(main, preprocessed, parsed, checked, List.copyOf(diagnostics),
        Map.copyOf(lines), Set.copyOf(uses.keySet()));
  }

  private static Diagnostic locked(Span span, String kind, String name) {
    return Diagnostic.error(DiagnosticCode.PROFILE_LOCKED, span, "kind", kind, "name", name);
  }

  /**
   * A span counts as system only if its file id is among the files the preprocessor read and that
   * file is a system file.
   */
  private static boolean isSystem(Preprocessor.Result preprocessed, Span span) {
    return preprocessed.files().stream()
        .anyMatch(file -> file.id() == span.fileId() && file.system());
  }

  /** The number of lines of {@code file} that hold at least one token. */
  static int codeLines(SourceFile file) {
    // Each line is set at most once, however many tokens it holds. A token spanning lines marks
    // only the line it starts on. For example, "int x;\n\nx = 1;" gives 2.
    BitSet lines = new BitSet();
    // The lexer's diagnostics go to a throwaway list; this count reports none of them.
    for (Token token : Lexer.lex(file, new ArrayList<>())) {
      // The END token is skipped so the end-of-input marker does not count as a line.
      if (token.kind() != telretra.lang.preprocess.TokenKind.END) {
        lines.set(file.lineMap().lineOf(token.span().start()));
      }
    }
    return lines.cardinality();
  }
}
