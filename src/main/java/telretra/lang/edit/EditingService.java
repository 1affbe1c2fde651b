/*
 * Answers the editor's completion, go-to-definition, signature help, hover and folding requests
 * for one workspace file, using the front end's analysis: the preprocessor's macros, the parsed
 * declarations and the checker's symbols. Every query except callAt first goes through
 * analysis(path). That method caches one analysis per path and drops the whole cache when the
 * workspace version changes, so queries on an unchanged workspace share one run. Editor positions
 * are 0-based and are turned into offsets of the main file through its line map, then back again.
 * Which locals are in scope is worked out from spans: first the function holding the offset, then
 * the innermost block or for holding each local's declaration. callAt reads raw text only and
 * needs no analysis.
 */
package telretra.lang.edit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import telretra.lang.check.Symbol;
import telretra.lang.check.Type;
import telretra.lang.compile.FrontEnd;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.parse.Ast;
import telretra.lang.parse.Parser;
import telretra.lang.preprocess.InMemoryIncludeResolver;
import telretra.lang.preprocess.IncludeResolver;
import telretra.lang.preprocess.Preprocessor;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;
import telretra.lang.source.Span;

/**
 * The language questions of the editor, answered from the front end's analysis of a workspace
 * file. A file is analysed once per workspace version, whatever is asked of it.
 */
public final class EditingService {

  /**
   * The innermost call open at an offset.
   *
   * @param name the called name
   * @param argument the 0-based index of the argument the offset is in
   */
  public record Call(String name, int argument) {}

  /**
   * Keeps the SourceManager the analysis registered its files in, because spans of included files
   * are turned into files and text through it.
   */
  private record Analyzed(SourceManager sources, SourceFile main, FrontEnd.Analysis analysis) {}

  private final Workspace workspace;
  private final LanguageProfile profile;
  private final LibraryIndex library;
  private final IncludeResolverFactory systemHeaders;
  /**
   * Analyses by path, valid only for the workspace version in version; guarded by this object's
   * lock, like version and analyses.
   */
  private final Map<String, Analyzed> cache = new HashMap<>();
  /**
   * The workspace version the cache belongs to, -1 before any query.
   */
  private long version = -1;
  private long analyses;

  private EditingService(Builder builder) {
    this.workspace = builder.workspace;
    this.profile = builder.profile;
    this.library = builder.library;
    this.systemHeaders = builder.systemHeaders;
  }

  /** A service over {@code workspace}; unset, the profile is the sandbox's. */
  public static Builder builder(Workspace workspace) {
    return new Builder(workspace);
  }

  /** Sets up a service. */
  public static final class Builder {
    private final Workspace workspace;
    private LanguageProfile profile = Profiles.SANDBOX;
    private LibraryIndex library = LibraryIndexes.standard();
    /**
     * By default, a fresh set of standard headers is registered into each analysis's own
     * SourceManager.
     */
    private IncludeResolverFactory systemHeaders = StandardHeaders::new;

    private Builder(Workspace workspace) {
      this.workspace = workspace;
    }

    /** The profile whose locked functions are left out of completion. */
    public Builder profile(LanguageProfile profile) {
      this.profile = profile;
      return this;
    }

    /** The library giving signatures and doc keys. */
    public Builder library(LibraryIndex library) {
      this.library = library;
      return this;
    }

    /** The headers {@code #include <…>} finds. */
    public Builder systemHeaders(IncludeResolverFactory systemHeaders) {
      this.systemHeaders = systemHeaders;
      return this;
    }

    public EditingService build() {
      return new EditingService(this);
    }
  }

  /** The library this service answers from. */
  public LibraryIndex library() {
    return library;
  }

  /** How many analyses have been run. */
  public synchronized long analysisCount() {
    // Synchronized so it reads the count under the same lock that analysis uses to update it.
    return analyses;
  }

  /**
   * The names that may be written at {@code at}: the visible variables and functions, the
   * macros and the keywords that start with the word before it; the functions the profile locks
   * are only counted, in a closing summary.
   */
  public CompletionList completion(String path, Position at) {
    Analyzed analyzed = analysis(path);
    String text = analyzed.main().text();
    int offset = offset(analyzed.main(), at);
    int start = offset;
    // The prefix is the run of word characters just before the offset; for example, "pri" when the
    // caret follows "pri". Right after a space or bracket it is empty, and then every name
    // matches.
    while (start > 0 && isWord(text.charAt(start - 1))) {
      start--;
    }
    String prefix = text.substring(start, offset);
    Map<String, CompletionItem> items = new LinkedHashMap<>();
    int locked = 0;
    // visible lists the innermost locals first, so the first symbol of a name wins and any
    // shadowed ones are skipped by the containsKey test.
    for (Symbol symbol : visible(analyzed, offset)) {
      if (symbol.name().isEmpty() || !symbol.name().startsWith(prefix)
          || items.containsKey(symbol.name())) {
        continue;
      }
      // The profile is asked by name for every symbol, variables included; a symbol it refuses is
      // only counted, and a shadowed duplicate is not counted, because of the test above.
      if (!profile.allowsFunction(symbol.name())) {
        locked++;
        continue;
      }
      boolean function = symbol.type() instanceof Type.Function;
      items.put(symbol.name(), new CompletionItem(symbol.name(),
          function ? CompletionItem.Kind.FUNCTION : CompletionItem.Kind.VARIABLE,
          function ? signature(analyzed, symbol) : spell(symbol.type()), docKey(symbol), 0));
    }
    // Macros and keywords use putIfAbsent, so a symbol of the same name keeps its item; macros
    // starting with two underscores and keywords starting with one are left out.
    for (Preprocessor.Macro macro : analyzed.analysis().preprocessed().macros().values()) {
      if (macro.name().startsWith(prefix) && !macro.name().startsWith("__")) {
        items.putIfAbsent(macro.name(), new CompletionItem(macro.name(),
            CompletionItem.Kind.MACRO, "", Optional.empty(), 0));
      }
    }
    for (String keyword : Parser.KEYWORDS) {
      if (keyword.startsWith(prefix) && !keyword.startsWith("_")) {
        items.putIfAbsent(keyword, new CompletionItem(keyword, CompletionItem.Kind.KEYWORD, "",
            Optional.empty(), 0));
      }
    }
    List<CompletionItem> sorted = new ArrayList<>(items.values());
    // The sort goes by the declaration order of Kind (variable, function, macro, keyword) and then
    // by label, so the map's insertion order does not reach the result; the locked summary is
    // appended afterwards so it stays last.
    sorted.sort(Comparator.comparing(CompletionItem::kind)
        .thenComparing(CompletionItem::label));
    if (locked > 0) {
      sorted.add(CompletionItem.lockedSummary(locked));
    }
    return new CompletionList(sorted);
  }

  /** Where the name at {@code at} is declared, when that is in a workspace file. */
  public Optional<Location> definition(String path, Position at) {
    Analyzed analyzed = analysis(path);
    int offset = offset(analyzed.main(), at);
    String word = wordAt(analyzed.main().text(), offset);
    if (word.isEmpty()) {
      return Optional.empty();
    }
    // A macro of the name wins over any symbol, as in hover.
    Preprocessor.Macro macro = analyzed.analysis().preprocessed().macros().get(word);
    Span span = macro != null ? macro.span() : null;
    if (span == null) {
      Symbol symbol = resolve(analyzed, word, offset);
      if (symbol == null) {
        return Optional.empty();
      }
      span = symbol.span();
      // For a function, a declaration with a body moves the target from the symbol's span to that
      // definition's name, so a prototype seen first still leads to the body; if several bodies
      // match, the last one wins.
      for (Ast.Decl declaration : analyzed.analysis().parsed().unit().declarations()) {
        if (declaration instanceof Ast.Function f && f.body() != null
            && f.name().text().equals(word) && symbol.kind() == Symbol.Kind.FUNCTION) {
          span = f.name().span();
        }
      }
    }
    SourceFile file = analyzed.sources().fileOf(span);
    // Names declared only in system headers give no location.
    if (file.system()) {
      return Optional.empty();
    }
    return Optional.of(new Location(file.path(),
        new Range(position(file, span.start()), position(file, span.end()))));
  }

  /** The signature of the call {@code at} is in, with the argument it is at. */
  public Optional<SignatureHelp> signatureHelp(String path, Position at) {
    Analyzed analyzed = analysis(path);
    int offset = offset(analyzed.main(), at);
    Optional<Call> call = callAt(analyzed.main().text(), offset);
    if (call.isEmpty()) {
      return Optional.empty();
    }
    Symbol symbol = resolve(analyzed, call.get().name(), offset);
    if (symbol == null || !(symbol.type() instanceof Type.Function)) {
      return Optional.empty();
    }
    String label = signature(analyzed, symbol);
    List<SignatureHelp.ParameterInformation> parameters = new ArrayList<>();
    // Takes the text between the first '(' and the last ')'; for example, "int f(int a, char *b)"
    // gives "int a, char *b". The Math.max keeps the end from falling before the start when no ')'
    // follows.
    String inside = label.substring(label.indexOf('(') + 1, Math.max(label.lastIndexOf(')'),
        label.indexOf('(') + 1));
    for (String parameter : inside.split(",")) {
      // A "(void)" list gives no parameters, so any argument there counts as past the end.
      if (!parameter.isBlank() && !parameter.strip().equals("void")) {
        parameters.add(new SignatureHelp.ParameterInformation(parameter.strip()));
      }
    }
    int active = call.get().argument();
    // An argument past the listed parameters stays on a trailing "..."; otherwise nothing is
    // active (-1). For example, with parameters "const char *format" and "...", argument 3 gives
    // 1.
    if (active >= parameters.size()) {
      boolean variadic = !parameters.isEmpty()
          && parameters.get(parameters.size() - 1).label().equals("...");
      active = variadic ? parameters.size() - 1 : -1;
    }
    return Optional.of(new SignatureHelp(new SignatureHelp.SignatureInformation(label,
        parameters, docKey(symbol)), active));
  }

  /** What the name at {@code at} stands for. */
  public Optional<Hover> hover(String path, Position at) {
    Analyzed analyzed = analysis(path);
    int offset = offset(analyzed.main(), at);
    String word = wordAt(analyzed.main().text(), offset);
    if (word.isEmpty()) {
      return Optional.empty();
    }
    Preprocessor.Macro macro = analyzed.analysis().preprocessed().macros().get(word);
    if (macro != null) {
      return Optional.of(new Hover.MacroHover(macro.defineLine()));
    }
    Symbol symbol = resolve(analyzed, word, offset);
    if (symbol == null) {
      return Optional.empty();
    }
    String declaration = symbol.type() instanceof Type.Function
        ? signature(analyzed, symbol) : declare(symbol.type(), symbol.name());
    // A header is shown only for library and API symbols, even when a program function has a
    // library name.
    String header = library.find(symbol.name())
        .filter(function -> symbol.kind() == Symbol.Kind.LIBRARY
            || symbol.kind() == Symbol.Kind.API)
        .map(LibraryFunction::header).orElse(null);
    return Optional.of(new Hover.SymbolHover(declaration, header, docKey(symbol)));
  }

  /** The braced bodies of {@code path} that span more than one line, from brace to brace. */
  public List<Range> foldingRanges(String path) {
    Analyzed analyzed = analysis(path);
    List<Range> ranges = new ArrayList<>();
    // Only bodies of functions whose span lies in the main file are folded; definitions from
    // included files are skipped.
    for (Ast.Decl declaration : analyzed.analysis().parsed().unit().declarations()) {
      if (declaration instanceof Ast.Function f && f.body() != null
          && f.span().fileId() == analyzed.main().id()) {
        fold(analyzed.main(), f.body(), ranges);
      }
    }
    return ranges;
  }

  /**
   * The innermost call whose parentheses are open at {@code offset} of {@code text}; comments,
   * strings and characters are skipped.
   */
  public static Optional<Call> callAt(String text, int offset) {
    // A stack of open parentheses, innermost last, each with the name before it and the count of
    // commas seen inside.
    List<Call> open = new ArrayList<>();
    // Scanning stops at the offset, clamped to the text, so only what comes before the caret
    // counts.
    int end = Math.min(offset, text.length());
    for (int i = 0; i < end; i++) {
      char c = text.charAt(i);
      // A line comment is skipped up to its newline, which the loop's increment then steps past.
      if (c == '/' && i + 1 < end && text.charAt(i + 1) == '/') {
        while (i < end && text.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '/' && i + 1 < end && text.charAt(i + 1) == '*') {
        int close = text.indexOf("*/", i + 2);
        i = close < 0 ? end : close + 1;
      } else if (c == '"' || c == '\'') {
        // A backslash skips the following character, so an escaped quote does not close the
        // literal; a newline also ends it.
        i++;
        while (i < end && text.charAt(i) != c && text.charAt(i) != '\n') {
          i += text.charAt(i) == '\\' ? 2 : 1;
        }
      } else if (c == '(') {
        // The name is the word before the '(', past any whitespace; after an operator, a comma or
        // another '(', the name is empty and marks a grouping parenthesis.
        int before = i;
        while (before > 0 && Character.isWhitespace(text.charAt(before - 1))) {
          before--;
        }
        int start = before;
        while (start > 0 && isWord(text.charAt(start - 1))) {
          start--;
        }
        open.add(new Call(text.substring(start, before), 0));
      } else if (c == ')' && !open.isEmpty()) {
        open.remove(open.size() - 1);
      } else if (c == ',' && !open.isEmpty()) {
        // A comma counts for the innermost entry, even a grouping one.
        Call last = open.remove(open.size() - 1);
        open.add(new Call(last.name(), last.argument() + 1));
      } else if ((c == ';' || c == '{' || c == '}') && !open.isEmpty()) {
        // A ';' or a brace cannot sit inside a call's argument list here, so it closes every open
        // entry.
        open.clear();
      }
    }
    // Searches from the innermost entry outward. For example, "f(a, (b" leaves f at argument 1
    // under an unnamed entry; the unnamed one is passed over and f at argument 1 is returned. A
    // name starting with a digit also gives nothing.
    for (int i = open.size() - 1; i >= 0; i--) {
      String name = open.get(i).name();
      if (!name.isEmpty()) {
        // A keyword's parenthesis is no call, and ends the search; a grouping one is passed.
        return Character.isDigit(name.charAt(0)) || Parser.KEYWORDS.contains(name)
            ? Optional.empty() : Optional.of(open.get(i));
      }
    }
    return Optional.empty();
  }

  /**
   * Synchronized, so the version check, the cache and the analysis itself run under one lock, and
   * concurrent queries wait for a running analysis.
   */
  private synchronized Analyzed analysis(String path) {
    long now = workspace.version();
    if (now != version) {
      cache.clear();
      version = now;
    }
    Analyzed analyzed = cache.get(path);
    if (analyzed == null) {
      // Copies the files so that removing the main one does not touch the workspace's map; a path
      // the workspace lacks is analysed as empty text.
      Map<String, String> files = new LinkedHashMap<>(workspace.files());
      SourceManager sources = new SourceManager();
      SourceFile main = sources.add(path, files.getOrDefault(path, ""), false);
      files.remove(path);
      // Each analysis gets its own SourceManager, so file ids and spans can only be compared
      // within one Analyzed.
      IncludeResolver system = systemHeaders.create(sources);
      IncludeResolver others = InMemoryIncludeResolver.ofHeaders(sources, files, List.of());
      // Angled includes look only in the system headers; quoted ones try the other workspace files
      // first and then fall back to the system headers.
      IncludeResolver resolver = (name, angled) -> angled ? system.resolve(name, true)
          : others.resolve(name, false).or(() -> system.resolve(name, false));
      analyzed = new Analyzed(sources, main, FrontEnd.analyze(sources, main, resolver, profile));
      analyses++;
      cache.put(path, analyzed);
    }
    return analyzed;
  }

  /** The symbols visible at {@code offset} of the main file, innermost locals last. */
  private static List<Symbol> visible(Analyzed analyzed, int offset) {
    // Finds the function with a body in the main file whose span holds the offset, the end
    // included; if several match, the last one wins.
    Ast.Function function = null;
    for (Ast.Decl declaration : analyzed.analysis().parsed().unit().declarations()) {
      if (declaration instanceof Ast.Function f && f.body() != null
          && f.span().fileId() == analyzed.main().id()
          && f.span().start() <= offset && offset <= f.span().end()) {
        function = f;
      }
    }
    List<Symbol> locals = new ArrayList<>();
    List<Symbol> globals = new ArrayList<>();
    for (Symbol symbol : analyzed.analysis().checked().symbols()) {
      Span span = symbol.span();
      // Every symbol other than a local or a parameter is listed, wherever it is declared.
      if (symbol.kind() != Symbol.Kind.LOCAL && symbol.kind() != Symbol.Kind.PARAMETER) {
        globals.add(symbol);
      } else if (function != null && span.fileId() == analyzed.main().id()
          && function.span().start() <= span.start() && span.start() <= offset) {
        // The scope starts as the whole function and narrows to the innermost block or for holding
        // the declaration; the local is kept only if the offset also lies in that scope.
        Span scope = scope(function.body(), span.start(), function.span());
        if (scope.start() <= offset && offset <= scope.end()) {
          locals.add(symbol);
        }
      }
    }
    // Inner declarations come later in the text; they shadow the outer ones.
    locals.sort(Comparator.comparingInt((Symbol symbol) -> symbol.span().start()).reversed());
    // Globals come after all locals, so a local shadows a global of the same name in resolve.
    locals.addAll(globals);
    return locals;
  }

  /**
   * Because of visible's order, the innermost declaration of the name wins; the result is null
   * when no symbol has the name.
   */
  private static @Nullable Symbol resolve(Analyzed analyzed, String name, int offset) {
    return visible(analyzed, offset).stream().filter(symbol -> symbol.name().equals(name))
        .findFirst().orElse(null);
  }

  /** The innermost block or {@code for} of {@code statement} holding {@code at}. */
  private static Span scope(Ast.Stmt statement, int at, Span found) {
    // A statement not holding the position leaves the scope found so far unchanged.
    if (statement.span().start() > at || statement.span().end() < at) {
      return found;
    }
    // A for counts as a scope so that a variable declared in its init part stays inside the loop.
    Span inner = statement instanceof Ast.Block || statement instanceof Ast.For
        ? statement.span() : found;
    for (Ast.Stmt child : children(statement)) {
      inner = scope(child, at, inner);
    }
    return inner;
  }

  /**
   * Only nested statements are collected; kinds other than those listed contribute none.
   */
  private static List<Ast.Stmt> children(Ast.Stmt statement) {
    List<Ast.Stmt> children = new ArrayList<>();
    switch (statement) {
      case Ast.Block b -> children.addAll(b.statements());
      case Ast.If i -> {
        children.add(i.then());
        if (i.otherwise() != null) {
          children.add(i.otherwise());
        }
      }
      case Ast.While w -> children.add(w.body());
      case Ast.DoWhile d -> children.add(d.body());
      case Ast.For f -> {
        if (f.init() != null) {
          children.add(f.init());
        }
        children.add(f.body());
      }
      case Ast.Switch s -> children.add(s.body());
      default -> { }
    }
    return children;
  }

  private static void fold(SourceFile file, Ast.Stmt statement, List<Range> ranges) {
    if (statement instanceof Ast.Block block && statement.span().fileId() == file.id()
        && file.lineMap().lineOf(block.span().start())
            < file.lineMap().lineOf(block.span().end() - 1)) {
      ranges.add(new Range(position(file, block.span().start()),
          position(file, block.span().end() - 1)));
    }
    // Nested blocks are still searched when the outer one is on a single line.
    for (Ast.Stmt child : children(statement)) {
      fold(file, child, ranges);
    }
  }

  /** A function's prototype: the library's, or the one written in the program. */
  private String signature(Analyzed analyzed, Symbol symbol) {
    // Library and API functions take the library's prototype; if the library lacks the name, the
    // code below is used.
    if (symbol.kind() == Symbol.Kind.LIBRARY || symbol.kind() == Symbol.Kind.API) {
      Optional<LibraryFunction> known = library.find(symbol.name());
      if (known.isPresent()) {
        return known.get().signature();
      }
    }
    for (Ast.Decl declaration : analyzed.analysis().parsed().unit().declarations()) {
      // A program function's prototype is rebuilt from its text: the parameters as written and the
      // return type from its start up to the name, so spacing and qualifiers are kept.
      if (declaration instanceof Ast.Function f && f.name().span().equals(symbol.span())) {
        SourceFile file = analyzed.sources().fileOf(f.span());
        List<String> parameters = new ArrayList<>();
        f.params().forEach(param -> parameters.add(file.text(param.span())));
        if (f.variadic()) {
          parameters.add("...");
        }
        String returns = file.text().substring(f.returnType().span().start(),
            f.name().span().start()).strip();
        return returns + " " + f.name().text() + "("
            + String.join(", ", parameters) + ")";
      }
    }
    // The last resort spells the prototype from the symbol's type; every caller passes only
    // symbols whose type is a function, so the cast holds.
    Type.Function type = (Type.Function) symbol.type();
    List<String> parameters = new ArrayList<>(type.parameters().stream()
        .map(EditingService::spell).toList());
    if (type.variadic()) {
      parameters.add("...");
    }
    return spell(type.returns()) + " " + symbol.name() + "(" + String.join(", ", parameters) + ")";
  }

  /**
   * Only library and API symbols have doc keys.
   */
  private Optional<String> docKey(Symbol symbol) {
    return symbol.kind() == Symbol.Kind.LIBRARY || symbol.kind() == Symbol.Kind.API
        ? library.find(symbol.name()).map(LibraryFunction::docKey) : Optional.empty();
  }

  /** A type as C spells it: {@code char *}, {@code int[3]}. */
  private static String spell(Type type) {
    // For example, a pointer to char becomes declare(char, "*") and then "char *".
    return declare(type, "").strip();
  }

  /** A declaration of {@code name} with {@code type}: {@code int a[3]}, {@code char *p}. */
  private static String declare(Type type, String name) {
    return switch (type) {
      case Type.Primitive p -> p.kind().name().toLowerCase(java.util.Locale.ROOT)
          + (name.isEmpty() ? "" : " " + name);
      // Pointers prefix "*" to the declarator and arrays append "[n]", or "[]" for a negative
      // length; for example, an array of 2 char pointers named a gives "char *a[2]". An error type
      // gives only the name.
      case Type.Pointer p -> declare(p.target(), "*" + name);
      case Type.Array a -> declare(a.element(), name + "[" + (a.length() < 0 ? "" : a.length())
          + "]");
      case Type.Function f -> spell(f.returns()) + " " + name + "("
          + String.join(", ", f.parameters().stream().map(EditingService::spell).toList()) + ")";
      case Type.Error e -> name;
    };
  }

  private static int offset(SourceFile file, Position at) {
    // Editor lines are 0-based while the line map's are 1-based; a negative character counts as 0,
    // and one past the line's end lands on its end.
    int line = at.line() + 1;
    int start = file.lineMap().lineStart(line);
    return Math.min(start + Math.max(0, at.character()), file.lineMap().lineEnd(line));
  }

  private static Position position(SourceFile file, int offset) {
    // The inverse of offset: the line map's 1-based line and column, each made 0-based.
    return new Position(file.lineMap().lineOf(offset) - 1, file.lineMap().columnOf(offset) - 1);
  }

  /** The word under or just before {@code offset}. */
  private static String wordAt(String text, int offset) {
    // Extends the word in both directions from the offset, so a caret just after "foo" still finds
    // "foo"; a word starting with a digit is a number and gives "".
    int start = Math.min(offset, text.length());
    int end = start;
    while (start > 0 && isWord(text.charAt(start - 1))) {
      start--;
    }
    while (end < text.length() && isWord(text.charAt(end))) {
      end++;
    }
    String word = text.substring(start, end);
    return word.isEmpty() || Character.isDigit(word.charAt(0)) ? "" : word;
  }

  private static boolean isWord(char c) {
    // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
    return c == '_' || Character.isLetterOrDigit(c);
  }
}
