package telretra.lang.preprocess;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.source.SourceFile;
import telretra.lang.source.Span;

/**
 * Runs the directives of a file and the files it includes, and expands macros. It supports
 * {@code #include <…>} and {@code "…"}, object- and function-like {@code #define} (with
 * {@code #} stringizing), {@code #undef}, {@code #ifdef}, {@code #ifndef}, {@code #if 0/1},
 * {@code #else}, {@code #endif} and {@code #pragma once}; other directives are reported.
 */
public final class Preprocessor {

  /** Includes nested deeper than this are refused (this also stops a file including itself). */
  public static final int MAX_INCLUDE_DEPTH = 16;

  /**
   * A macro.
   *
   * @param name its name
   * @param parameters the parameter names of a function-like macro, null for an object-like one
   * @param body the replacement tokens
   * @param span the span of its name in the {@code #define}
   * @param defineLine the text of the {@code #define} line
   */
  public record Macro(
      String name, @Nullable List<String> parameters, List<Token> body, Span span,
      String defineLine) {}

  /**
   * An {@code #include} that was run.
   *
   * @param name the name written
   * @param angled whether it was written {@code <name>}
   * @param span the span of the name, brackets or quotes included
   * @param from the file holding the directive
   * @param file the file found, or null when none was
   */
  public record Include(
      String name, boolean angled, Span span, SourceFile from, @Nullable SourceFile file) {}

  /**
   * What the preprocessor produced.
   *
   * @param tokens the expanded tokens, ending with an {@link TokenKind#END} token
   * @param diagnostics its findings, lexer errors included
   * @param macros the macros defined at the end
   * @param definitions every {@code #define} run, in order
   * @param includes every {@code #include} run, in order
   * @param files the files read, in the order they were first entered (the main file first)
   */
  public record Result(
      List<Token> tokens, List<Diagnostic> diagnostics, Map<String, Macro> macros,
      List<Macro> definitions, List<Include> includes, List<SourceFile> files) {}

  private final IncludeResolver resolver;
  private final List<Token> out = new ArrayList<>();
  private final List<Diagnostic> diagnostics = new ArrayList<>();
  private final Map<String, Macro> macros = new LinkedHashMap<>();
  private final List<Macro> definitions = new ArrayList<>();
  private final List<Include> includes = new ArrayList<>();
  private final List<SourceFile> files = new ArrayList<>();
  private final Set<Integer> once = new HashSet<>();

  private Preprocessor(IncludeResolver resolver) {
    this.resolver = resolver;
  }

  /** Preprocesses {@code main}, finding included files through {@code resolver}. */
  public static Result run(SourceFile main, IncludeResolver resolver) {
    Preprocessor preprocessor = new Preprocessor(resolver);
    // The main file is depth 0, and each include adds one.
    preprocessor.file(main, 0);
    int end = main.text().length();
    // The single END token goes after all output, at the end of the main file. It is marked as a
    // line start, like the lexer's own END.
    preprocessor.out.add(
        new Token(TokenKind.END, "", new Span(main.id(), end, end), true, true));
    return new Result(List.copyOf(preprocessor.out), List.copyOf(preprocessor.diagnostics),
        Map.copyOf(preprocessor.macros), List.copyOf(preprocessor.definitions),
        List.copyOf(preprocessor.includes), List.copyOf(preprocessor.files));
  }

  /** One open conditional: whether its current branch is taken, and whether one was. */
  private static final class Conditional {
    final Token directive;
    /**
     * Whether the region around this conditional is active. When it is not, no branch of this
     * conditional can become active.
     */
    final boolean outerActive;
    boolean active;
    /**
     * Whether some branch's condition held. It is set even inside an inactive region, so #else
     * stays correct.
     */
    boolean taken;
    boolean seenElse;

    Conditional(Token directive, boolean outerActive, boolean condition) {
      this.directive = directive;
      this.outerActive = outerActive;
      this.active = outerActive && condition;
      this.taken = condition;
    }
  }

  private void file(SourceFile file, int depth) {
    // The check comes before lexing. The first inclusion runs in full, and only later entries of
    // the file are skipped.
    if (once.contains(file.id())) {
      return;
    }
    // This keeps the order of first entry, and a file entered again is not listed twice.
    if (!files.contains(file)) {
      files.add(file);
    }
    List<Token> tokens = Lexer.lex(file, diagnostics);
    Deque<Conditional> conditionals = new ArrayDeque<>();
    List<Token> text = new ArrayList<>();
    int i = 0;
    while (tokens.get(i).kind() != TokenKind.END) {
      Token token = tokens.get(i);
      // This is read before the directive runs, so a directive sees the state that held before its
      // own line.
      boolean active = conditionals.isEmpty() || conditionals.peek().active;
      // Only a # that begins a line starts a directive. A # elsewhere stays ordinary text.
      if (token.is("#") && token.lineStart()) {
        int end = i + 1;
        // The scan stops at the next line-start token, so the END token from the lexer must count
        // as a line start.
        while (!tokens.get(end).lineStart()) {
          end++;
        }
        List<Token> line = tokens.subList(i + 1, end);
        // Text before a directive is expanded with the macros defined so far.
        out.addAll(expand(text, Set.of()));
        text.clear();
        // Conditionals run even in inactive regions so that nesting stays balanced. Other
        // directives run only when active.
        directive(file, token, line, conditionals, active, depth);
        i = end;
        continue;
      }
      if (active) {
        text.add(token);
      }
      i++;
    }
    out.addAll(expand(text, Set.of()));
    // Each file has its own stack, so a conditional left open at the end of a file is reported
    // there, at the line that opened it.
    for (Conditional open : conditionals) {
      diagnostics.add(Diagnostic.error(DiagnosticCode.PP_UNTERMINATED, open.directive.span()));
    }
  }

  private void directive(
      SourceFile file, Token hash, List<Token> line, Deque<Conditional> conditionals,
      boolean active, int depth) {
    // A line holding only # does nothing.
    if (line.isEmpty()) {
      return;
    }
    Token name = line.get(0);
    Span where = hash.span().to(name.span());
    switch (name.text()) {
      case "ifdef", "ifndef" -> {
        boolean defined = line.size() > 1 && macros.containsKey(line.get(1).text());
        // A bad name is reported, but the conditional is still pushed so that its #endif still
        // matches.
        if (line.size() < 2 || line.get(1).kind() != TokenKind.IDENTIFIER) {
          bad(where, name.text());
        }
        // The condition is true for #ifdef when the name is defined, and for #ifndef when it is
        // not.
        conditionals.push(new Conditional(hash, active, defined == name.is("ifdef")));
      }
      case "if" -> {
        // Only a literal 0 or 1 is understood; anything else is reported and taken as false.
        boolean known = line.size() == 2 && (line.get(1).is("0") || line.get(1).is("1"));
        // Inside an inactive region an #if that is not understood is not reported.
        if (!known && active) {
          bad(where, name.text());
        }
        conditionals.push(new Conditional(hash, active, known && line.get(1).is("1")));
      }
      case "else" -> {
        Conditional open = conditionals.peek();
        if (open == null || open.seenElse) {
          diagnostics.add(Diagnostic.error(DiagnosticCode.PP_UNMATCHED, where, "name", "else"));
        } else {
          open.seenElse = true;
          // The #else branch is active only if the outer region is active and no earlier branch
          // was taken.
          open.active = open.outerActive && !open.taken;
          open.taken = true;
        }
      }
      case "endif" -> {
        if (conditionals.isEmpty()) {
          diagnostics.add(Diagnostic.error(DiagnosticCode.PP_UNMATCHED, where, "name", "endif"));
        } else {
          conditionals.pop();
        }
      }
      default -> {
        if (active) {
          run(file, hash, name, line, where, depth);
        }
      }
    }
  }

  private void run(SourceFile file, Token hash, Token name, List<Token> line, Span where,
      int depth) {
    switch (name.text()) {
      case "include" -> include(file, name, line, where, depth);
      case "define" -> define(file, hash, line, where);
      case "undef" -> {
        if (line.size() < 2 || line.get(1).kind() != TokenKind.IDENTIFIER) {
          bad(where, "undef");
        } else {
          // Undefining a name that is not defined is silent.
          macros.remove(line.get(1).text());
        }
      }
      case "pragma" -> {
        // Unknown pragmas are ignored, as compilers do.
        if (line.size() > 1 && line.get(1).is("once")) {
          // This affects only later entries into this file.
          once.add(file.id());
        }
      }
      default -> bad(where, name.text());
    }
  }

  private void include(SourceFile file, Token name, List<Token> line, Span where, int depth) {
    // The name is read from the raw text: <telretra/bot.h> is not one token.
    String text = file.text();
    int start = name.span().end();
    int end = text.indexOf('\n', start);
    end = end < 0 ? text.length() : end;
    String rest = text.substring(start, end);
    String trimmed = rest.strip();
    // Example: for "#include  <a.h>  " the rest is "  <a.h>  " and the trimmed text is "<a.h>", so
    // offset = start + 2.
    int offset = start + rest.indexOf(trimmed);
    boolean angled = trimmed.startsWith("<");
    // The search starts at 1 so the opening quote is not taken as the closing one.
    int close = trimmed.indexOf(angled ? '>' : '"', 1);
    if (trimmed.isEmpty() || (!angled && !trimmed.startsWith("\"")) || close < 0) {
      bad(where, "include");
      return;
    }
    String header = trimmed.substring(1, close);
    // With "<a.h>", close is 4, so the span covers all five characters, brackets included.
    Span span = new Span(file.id(), offset, offset + close + 1);
    Optional<SourceFile> found = resolver.resolve(header, angled);
    // The include is recorded even when the file is not found or nesting is too deep.
    includes.add(new Include(header, angled, span, file, found.orElse(null)));
    if (found.isEmpty()) {
      diagnostics.add(
          Diagnostic.error(DiagnosticCode.PP_INCLUDE_NOT_FOUND, span, "name", header));
    } else if (depth >= MAX_INCLUDE_DEPTH) {
      diagnostics.add(Diagnostic.error(DiagnosticCode.PP_INCLUDE_DEPTH, span, "name", header));
    } else {
      file(found.get(), depth + 1);
    }
  }

  private void define(SourceFile file, Token hash, List<Token> line, Span where) {
    if (line.size() < 2 || line.get(1).kind() != TokenKind.IDENTIFIER) {
      bad(where, "define");
      return;
    }
    Token name = line.get(1);
    int body = 2;
    List<String> parameters = null;
    // A macro is function-like only when ( follows its name with no space. "#define F (x)" is
    // object-like, with the body "(x)".
    if (line.size() > 2 && line.get(2).is("(") && !line.get(2).spaceBefore()) {
      parameters = new ArrayList<>();
      body = 3;
      while (body < line.size() && !line.get(body).is(")")) {
        Token parameter = line.get(body);
        if (parameter.kind() != TokenKind.IDENTIFIER) {
          bad(where, "define");
          return;
        }
        parameters.add(parameter.text());
        body++;
        if (body < line.size() && line.get(body).is(",")) {
          body++;
        }
      }
      // No closing ) was found before the end of the line.
      if (body == line.size()) {
        bad(where, "define");
        return;
      }
      // This skips the ), so the body starts after it.
      body++;
    }
    var lines = file.lineMap();
    int number = lines.lineOf(hash.span().start());
    String defineLine =
        file.text().substring(lines.lineStart(number), lines.lineEnd(number)).strip();
    Macro macro = new Macro(name.text(), parameters == null ? null : List.copyOf(parameters),
        List.copyOf(line.subList(body, line.size())), name.span(), defineLine);
    // A redefinition replaces the old macro. Only a different spelling is warned about.
    Macro previous = macros.put(macro.name(), macro);
    if (previous != null && !spelling(previous).equals(spelling(macro))) {
      diagnostics.add(
          Diagnostic.warning(DiagnosticCode.PP_REDEFINED, name.span(), "name", name.text()));
    }
    // Redefinitions are kept here too, in order.
    definitions.add(macro);
  }

  /** The parameters and body of a macro as text, to compare two definitions. */
  private static String spelling(Macro macro) {
    // Null parameters spell "null", so "#define A 1" gives "null 1" and "#define A() 1" gives "[]
    // 1", and the two differ.
    StringBuilder text = new StringBuilder(String.valueOf(macro.parameters()));
    for (Token token : macro.body()) {
      text.append(' ').append(token.text());
    }
    return text.toString();
  }

  private void bad(Span where, String name) {
    diagnostics.add(Diagnostic.error(DiagnosticCode.PP_BAD_DIRECTIVE, where, "name", name));
  }

  /**
   * Expands the macros in {@code tokens}. A macro being expanded is not expanded again inside its
   * own replacement.
   */
  private List<Token> expand(List<Token> tokens, Set<String> disabled) {
    List<Token> result = new ArrayList<>();
    for (int i = 0; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      // Only identifiers name macros.
      Macro macro = token.kind() == TokenKind.IDENTIFIER ? macros.get(token.text()) : null;
      if (macro == null || disabled.contains(macro.name())) {
        result.add(token);
        continue;
      }
      // Each expansion gets its own copy, so sibling expansions do not disable each other.
      Set<String> inner = new HashSet<>(disabled);
      inner.add(macro.name());
      if (macro.parameters() == null) {
        // The body takes the span of the use. It is rescanned with this macro disabled.
        result.addAll(expand(relocate(macro.body(), token.span()), inner));
        continue;
      }
      if (i + 1 >= tokens.size() || !tokens.get(i + 1).is("(")) {
        // A function-like macro's name without arguments is left alone.
        result.add(token);
        continue;
      }
      List<List<Token>> arguments = new ArrayList<>();
      List<Token> current = new ArrayList<>();
      int nesting = 0;
      // Argument tokens start just after the (.
      int j = i + 2;
      for (; j < tokens.size(); j++) {
        Token argument = tokens.get(j);
        if (argument.is(")") && nesting == 0) {
          break;
        }
        if (argument.is(",") && nesting == 0) {
          arguments.add(current);
          current = new ArrayList<>();
          continue;
        }
        // Nesting counts inner parentheses, so a comma inside them does not split arguments.
        nesting += argument.is("(") ? 1 : argument.is(")") ? -1 : 0;
        current.add(argument);
      }
      // "F()" gives no arguments when F has no parameters, and one empty argument when it has one.
      if (!current.isEmpty() || !arguments.isEmpty() || !macro.parameters().isEmpty()) {
        arguments.add(current);
      }
      // The site runs from the name to the ), or to the last token when no ) was found.
      Span site = token.span().to(tokens.get(Math.min(j, tokens.size() - 1)).span());
      if (j == tokens.size() || arguments.size() != macro.parameters().size()) {
        diagnostics.add(Diagnostic.error(DiagnosticCode.PP_MACRO_ARGS, site, "name",
            macro.name(), "expected", macro.parameters().size(), "found", arguments.size()));
        // The tokens of a bad call are dropped, up to the ) or to the end.
        i = Math.min(j, tokens.size() - 1);
        continue;
      }
      List<Token> replaced = new ArrayList<>();
      List<Token> body = macro.body();
      for (int k = 0; k < body.size(); k++) {
        Token part = body.get(k);
        int index = macro.parameters().indexOf(part.text());
        // # with a parameter name stringizes the raw argument, which is not expanded.
        if (part.is("#") && k + 1 < body.size()
            && macro.parameters().contains(body.get(k + 1).text())) {
          List<Token> argument =
              arguments.get(macro.parameters().indexOf(body.get(k + 1).text()));
          replaced.add(new Token(TokenKind.STRING, stringize(argument), site, false, true));
          k++;
        } else if (part.kind() == TokenKind.IDENTIFIER && index >= 0) {
          // An argument is expanded before substitution, with the outer disabled set rather than
          // this macro's.
          replaced.addAll(expand(arguments.get(index), disabled));
        } else {
          replaced.add(part.at(site));
        }
      }
      // The result is rescanned with this macro disabled, so a macro that names itself stops after
      // one step.
      result.addAll(expand(replaced, inner));
      // This resumes after the closing ).
      i = j;
    }
    return result;
  }

  private static List<Token> relocate(List<Token> body, Span site) {
    List<Token> moved = new ArrayList<>(body.size());
    for (Token token : body) {
      moved.add(token.at(site));
    }
    return moved;
  }

  /** The string literal spelling of an argument for {@code #}. */
  private static String stringize(List<Token> argument) {
    StringBuilder text = new StringBuilder("\"");
    for (int i = 0; i < argument.size(); i++) {
      Token token = argument.get(i);
      // A leading space is dropped, and any run of white space between tokens becomes one space.
      if (i > 0 && token.spaceBefore()) {
        text.append(' ');
      }
      String spelling = token.text();
      if (token.kind() == TokenKind.STRING || token.kind() == TokenKind.CHARACTER) {
        // Only literals are escaped. The argument "a\n" becomes "\"a\\n\"".
        spelling = spelling.replace("\\", "\\\\").replace("\"", "\\\"");
      }
      text.append(spelling);
    }
    return text.append('"').toString();
  }
}
