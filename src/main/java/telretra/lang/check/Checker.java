/*
 * Checks a parsed unit in one pass over its top-level declarations, in source order. It creates a
 * `Symbol` for each name and builds the `Checked` tree; where a check fails, it records a
 * diagnostic and puts a `Checked.Invalid` in place so checking goes on. Functions and global
 * variables share one global name map, and locals live in a stack of scopes pushed for function
 * bodies, braces, loop and if bodies, and for statements. Per-function state and the loop, break
 * and switch counters are set before and restored after each nested construct. Calls to the
 * player's functions are only checked for a definition after the whole unit is seen, so a call may
 * precede its definition.
 */
package telretra.lang.check;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import org.jspecify.annotations.Nullable;

import telretra.lang.api.ApiFunctions;
import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.parse.Ast;
import telretra.lang.parse.Ast.BinaryOp;
import telretra.lang.profile.ConstructIds;
import telretra.lang.source.SourceManager;
import telretra.lang.source.Span;

/**
 * Checks a parsed unit: resolves names in their scopes, types every expression, checks lvalues,
 * conversions, loops and switches, and records the constructs and library functions the
 * player's files use (standard headers do not count). It builds the {@link Checked} tree even
 * for a program with errors, so that the editor can use it.
 */
public final class Checker {

  /**
   * A check.
   *
   * @param program the checked tree (with {@link Checked.Invalid} nodes where it failed)
   * @param diagnostics the findings, in the order met
   * @param constructs each construct used, with the span of its first use, by id
   * @param calls each library or API function called from the player's files, with the span of
   *     its first call, by name
   * @param symbols every symbol, by id
   */
  public record Result(
      Checked.Program program, List<Diagnostic> diagnostics, Map<String, Span> constructs,
      Map<String, Span> calls, List<Symbol> symbols) {}

  /**
   * Used to tell whether a span lies in a system file; constructs and calls are only recorded
   * outside system files.
   */
  private final SourceManager sources;
  private final List<Diagnostic> diagnostics = new ArrayList<>();
  /**
   * `putIfAbsent` keeps the span of each construct's first recorded use.
   */
  private final Map<String, Span> constructs = new LinkedHashMap<>();
  private final Map<String, Span> calls = new LinkedHashMap<>();
  private final List<Symbol> symbols = new ArrayList<>();
  /**
   * One namespace for global variables and functions of every kind; the first declaration of a
   * name keeps it.
   */
  private final Map<String, Symbol> globals = new HashMap<>();
  /**
   * Player functions that have a body.
   */
  private final Map<Symbol, Boolean> defined = new HashMap<>();
  /**
   * Player functions called so far, with the span of each one's first call; checked against
   * `defined` once the unit is done.
   */
  private final Map<Symbol, Span> calledUndefined = new LinkedHashMap<>();
  /**
   * Library and API functions in order of first call, each listed once.
   */
  private final List<Symbol> externals = new ArrayList<>();
  /**
   * Local scopes, innermost first, since `push` adds to the front and iteration starts there;
   * empty outside functions.
   */
  private final Deque<Map<String, Symbol>> scopes = new ArrayDeque<>();
  /**
   * One list of case values per enclosing switch, innermost last; `defaults` holds a parallel flag
   * for whether that switch has a default yet.
   */
  private final List<List<Long>> caseLists = new ArrayList<>();
  private final List<Boolean> defaults = new ArrayList<>();
  /**
   * Replaced for each function definition, so it gathers only that function's locals.
   */
  private List<Symbol> locals = new ArrayList<>();
  /** Enclosing loops (for continue), and loops plus switches (for break). */
  private int loops;
  /**
   * Counts enclosing loops and switches together; `break` needs at least one, while `continue`
   * needs an enclosing loop.
   */
  private int breakables;
  /**
   * The function being checked, or null while checking global initializers.
   */
  private @Nullable Symbol function;

  private Checker(SourceManager sources) {
    this.sources = sources;
  }

  /** Checks {@code unit}, whose spans lie in {@code sources}. */
  public static Result check(Ast.Unit unit, SourceManager sources) {
    return new Checker(sources).unit(unit);
  }

  /**
   * Functions and globals are checked as they come, so a global initializer can only refer to
   * names declared before it.
   */
  private Result unit(Ast.Unit unit) {
    List<Checked.Global> globalList = new ArrayList<>();
    List<Checked.Function> functions = new ArrayList<>();
    for (Ast.Decl declaration : unit.declarations()) {
      switch (declaration) {
        case Ast.Function f -> {
          // `function` gives null for prototypes and rejected declarations, so only accepted
          // definitions are listed.
          Checked.Function checked = function(f);
          if (checked != null) {
            functions.add(checked);
          }
        }
        case Ast.Declaration d -> {
          // Each variable is declared before its initializer is checked, and the initializer is
          // then folded by `constant`.
          for (Ast.Variable variable : d.variables()) {
            use(ConstructIds.GLOBAL, variable.name().span());
            Symbol symbol = declare(variable, Symbol.Kind.GLOBAL);
            Checked.Init init = initializer(symbol, variable);
            globalList.add(new Checked.Global(symbol, init == null ? null : constant(init),
                variable.span()));
          }
        }
      }
    }
    // Every called player function that never got a body is reported at its first call; the linked
    // map gives these errors in first-call order.
    calledUndefined.forEach((symbol, span) -> {
      if (!defined.getOrDefault(symbol, false)) {
        error(DiagnosticCode.NAME_UNDEFINED, span, "name", symbol.name());
      }
    });
    Symbol main = globals.get("main");
    // The program starts at int main(void); a main of another shape is no entry point.
    if (main != null && (main.kind() != Symbol.Kind.FUNCTION || !defined.getOrDefault(main, false)
        || !main.type().equals(new Type.Function(Type.INT, List.of(), false)))) {
      main = null;
    }
    // The result holds copies, so the checker's own collections are not shared with callers.
    return new Result(
        new Checked.Program(List.copyOf(globalList), List.copyOf(functions),
            List.copyOf(externals), main),
        List.copyOf(diagnostics), Map.copyOf(constructs), Map.copyOf(calls),
        List.copyOf(symbols));
  }

  // ---- declarations

  private Symbol newSymbol(String name, Symbol.Kind kind, Type type, Span span) {
    // A symbol's id is its index in `symbols`, which is how `Result.symbols` serves lookups by id.
    Symbol symbol = new Symbol(symbols.size(), name, kind, type, span);
    symbols.add(symbol);
    return symbol;
  }

  /**
   * Resolves the declared function type against the global name. The first declaration creates the
   * symbol; a later one must have an equal function type. A declaration in a system file becomes
   * an API symbol if `ApiFunctions` knows the name, else a library symbol. Only a player-declared
   * symbol may get one body. For a definition, the parameters and body are checked under a fresh
   * parameter scope.
   */
  private Checked.@Nullable Function function(Ast.Function f) {
    Type returns = type(f.returnType(), false);
    List<Type> parameterTypes = new ArrayList<>();
    for (Ast.Param param : f.params()) {
      parameterTypes.add(parameterType(param));
    }
    Type.Function type = new Type.Function(returns, List.copyOf(parameterTypes), f.variadic());
    String name = f.name().text();
    boolean system = isSystem(f.span());
    Symbol.Kind kind = !system ? Symbol.Kind.FUNCTION
        : ApiFunctions.find(name).isPresent() ? Symbol.Kind.API : Symbol.Kind.LIBRARY;
    Symbol symbol = globals.get(name);
    if (symbol == null) {
      symbol = newSymbol(name, kind, type, f.name().span());
      globals.put(name, symbol);
    } else if (!symbol.type().equals(type) || !(symbol.type() instanceof Type.Function)) {
      error(DiagnosticCode.NAME_REDECLARED, f.name().span(), "name", name);
      return null;
    }
    // A prototype only registers the symbol; it yields no checked function.
    if (f.body() == null) {
      return null;
    }
    if (defined.getOrDefault(symbol, false) || symbol.kind() != Symbol.Kind.FUNCTION) {
      error(DiagnosticCode.NAME_REDECLARED, f.name().span(), "name", name);
      return null;
    }
    defined.put(symbol, true);
    // `main` does not count as a use of the function construct.
    if (!name.equals("main")) {
      use(ConstructIds.FUNCTION, f.name().span());
    }
    function = symbol;
    locals = new ArrayList<>();
    scopes.push(new HashMap<>());
    List<Symbol> parameters = new ArrayList<>();
    for (int i = 0; i < f.params().size(); i++) {
      Ast.Param param = f.params().get(i);
      // An unnamed parameter still gets a symbol, with an empty name and the parameter's span, so
      // it keeps its place in the parameter list; it is never bound, so it cannot be looked up.
      Span where = param.name() != null ? param.name().span() : param.span();
      String paramName = param.name() != null ? param.name().text() : "";
      Symbol parameter = newSymbol(paramName, Symbol.Kind.PARAMETER, parameterTypes.get(i), where);
      parameters.add(parameter);
      if (!paramName.isEmpty()) {
        bind(parameter);
      }
    }
    // The body shares the parameter scope instead of opening its own, so a local in the outermost
    // braces with a parameter's name is reported as redeclared by `bind`.
    Checked.Block body = block(f.body(), false);
    // Restores top-level state so later global initializers see no locals and no function.
    scopes.pop();
    function = null;
    return new Checked.Function(symbol, List.copyOf(parameters), List.copyOf(locals), body,
        f.span());
  }

  private Type parameterType(Ast.Param param) {
    // An unsized first dimension is allowed here because it becomes a pointer anyway: `int a[]`
    // and `int a[5]` both give a pointer to int.
    Type type = type(param.type(), true);
    // An array parameter is a pointer to its element, as in C.
    if (type instanceof Type.Array array) {
      return new Type.Pointer(array.element());
    }
    if (type.isVoid()) {
      error(DiagnosticCode.TYPE_INVALID, param.span(), "type", type.spelling());
      return Type.ERROR;
    }
    return type;
  }

  private Symbol declare(Ast.Variable variable, Symbol.Kind kind) {
    // An unsized first dimension is only accepted when there is an initializer to size it.
    Type type = type(variable.type(), variable.init() != null);
    if (type instanceof Type.Array array && array.length() < 0 && variable.init() != null) {
      // For example, `char s[] = "hi"` gets length 3 and `int a[] = {1, 2, 3}` gets length 3. An
      // initializer that sizes nothing leaves -1, which is reported just below.
      type = new Type.Array(array.element(), unsizedLength(array, variable.init()));
    }
    if (type.isVoid() || (type instanceof Type.Array array && array.length() < 0)) {
      error(type.isVoid() ? DiagnosticCode.TYPE_INVALID : DiagnosticCode.TYPE_ARRAY_SIZE,
          variable.name().span(), "type", type.spelling());
      type = Type.ERROR;
    }
    // The symbol is made even when its type is in error, so later uses of the name resolve instead
    // of being reported as undeclared.
    Symbol symbol = newSymbol(variable.name().text(), kind, type, variable.name().span());
    if (kind == Symbol.Kind.GLOBAL) {
      // A duplicate global is reported and not stored, so the first declaration keeps the name.
      if (globals.containsKey(symbol.name())) {
        error(DiagnosticCode.NAME_REDECLARED, variable.name().span(), "name", symbol.name());
      } else {
        globals.put(symbol.name(), symbol);
      }
    } else {
      // A local is listed for its function and bound in the innermost scope.
      locals.add(symbol);
      bind(symbol);
    }
    return symbol;
  }

  private int unsizedLength(Type.Array array, Ast.Init init) {
    if (init instanceof Ast.ListInit list) {
      return list.elements().size();
    }
    if (init instanceof Ast.ExprInit value && value.value() instanceof Ast.StringLiteral text
        && array.element().equals(Type.CHAR)) {
      // A string's length counts its UTF-8 bytes plus the terminating zero, so "é" (two bytes)
      // gives 3.
      return text.value().getBytes(StandardCharsets.UTF_8).length + 1;
    }
    return -1;
  }

  private void bind(Symbol symbol) {
    Map<String, Symbol> scope = scopes.peek();
    // A duplicate in the same scope is reported, but the new symbol still replaces the old one, so
    // later lookups see the newer one.
    if (scope.containsKey(symbol.name())) {
      error(DiagnosticCode.NAME_REDECLARED, symbol.span(), "name", symbol.name());
    }
    scope.put(symbol.name(), symbol);
  }

  private @Nullable Symbol lookup(String name) {
    // Searches inner scopes before outer ones, then the globals, so an inner declaration shadows
    // an outer one.
    for (Map<String, Symbol> scope : scopes) {
      Symbol symbol = scope.get(name);
      if (symbol != null) {
        return symbol;
      }
    }
    return globals.get(name);
  }

  /** The type written; an unsized first dimension gives length -1 when {@code unsized}. */
  private Type type(Ast.TypeName name, boolean unsized) {
    // Builds the base type, wraps it in one pointer per `*`, then wraps arrays from the last
    // dimension to the first. For `int *a[2][3]`, that gives an array of 2 arrays of 3 pointers to
    // int.
    Type type = switch (name.base()) {
      case VOID -> Type.VOID;
      case BOOL -> Type.BOOL;
      case CHAR -> Type.CHAR;
      case INT -> Type.INT;
      case LONG -> Type.LONG;
    };
    // Construct uses are recorded under the type name's span; only the first use of each construct
    // is kept.
    if (name.base() == Ast.Base.CHAR) {
      use(ConstructIds.CHAR, name.span());
    }
    if (name.isConst()) {
      use(ConstructIds.CONST, name.span());
    }
    for (int i = 0; i < name.pointers(); i++) {
      use(ConstructIds.POINTER, name.span());
      type = new Type.Pointer(type);
    }
    List<Ast.@Nullable Expr> dimensions = name.dimensions();
    for (int i = dimensions.size() - 1; i >= 0; i--) {
      use(ConstructIds.ARRAY, name.span());
      Ast.Expr dimension = dimensions.get(i);
      if (type.isVoid()) {
        error(DiagnosticCode.TYPE_INVALID, name.span(), "type", type.spelling());
        return Type.ERROR;
      }
      if (dimension == null) {
        // Only the first (outermost) dimension may be left out, and only when the caller allows
        // it.
        if (i != 0 || !unsized) {
          error(DiagnosticCode.TYPE_ARRAY_SIZE, name.span());
          return Type.ERROR;
        }
        type = new Type.Array(type, -1);
        continue;
      }
      // The dimension is checked as an ordinary expression and must fold to a constant from 1 to 1
      // << 24 (16777216).
      OptionalLong length = constantOf(value(dimension));
      if (length.isEmpty() || length.getAsLong() <= 0 || length.getAsLong() > 1 << 24) {
        error(DiagnosticCode.TYPE_ARRAY_SIZE, dimension.span());
        return Type.ERROR;
      }
      type = new Type.Array(type, (int) length.getAsLong());
    }
    return type;
  }

  private Checked.@Nullable Init initializer(Symbol symbol, Ast.Variable variable) {
    return variable.init() == null ? null : init(symbol.type(), variable.init());
  }

  /**
   * Checks an initializer against its target type, recursing element by element for arrays.
   */
  private Checked.Init init(Type target, Ast.Init init) {
    if (target instanceof Type.Array array) {
      if (init instanceof Ast.ListInit list) {
        // Too many elements are reported, but every element is still checked against the element
        // type.
        if (list.elements().size() > array.length()) {
          error(DiagnosticCode.TYPE_INITIALIZER, list.span(), "type", target.spelling());
        }
        List<Checked.Init> elements = new ArrayList<>();
        for (Ast.Init element : list.elements()) {
          elements.add(init(array.element(), element));
        }
        return new Checked.Elements(List.copyOf(elements), array);
      }
      Ast.Expr value = ((Ast.ExprInit) init).value();
      if (value instanceof Ast.StringLiteral text && array.element().equals(Type.CHAR)) {
        use(ConstructIds.STRING, text.span());
        // Only the string's bytes are compared with the length, so `char s[2] = "hi"` is accepted
        // and gets no terminating zero, while `char s[1] = "hi"` is reported.
        if (text.value().getBytes(StandardCharsets.UTF_8).length > array.length()) {
          error(DiagnosticCode.TYPE_INITIALIZER, text.span(), "type", target.spelling());
        }
        return new Checked.Text(text.value(), array);
      }
      if (!(target.equals(Type.ERROR))) {
        error(DiagnosticCode.TYPE_INITIALIZER, init.span(), "type", target.spelling());
      }
      // Any other initializer for an array gives an empty element list, which after checking means
      // all zeros.
      return new Checked.Elements(List.of(), array);
    }
    if (init instanceof Ast.ListInit list) {
      if (!target.equals(Type.ERROR)) {
        error(DiagnosticCode.TYPE_INITIALIZER, list.span(), "type", target.spelling());
      }
      // A braced list for a scalar gives an `Invalid` value, reported unless the target type is
      // already in error.
      return new Checked.Value(new Checked.Invalid(list.span()));
    }
    Ast.Expr value = ((Ast.ExprInit) init).value();
    // A scalar value is converted to the target type as in an assignment.
    return new Checked.Value(convert(value(value), target));
  }

  /**
   * A global's initializer with its integer values folded to {@link Checked.Constant}s. As in C,
   * each value must be a constant or the address of a string literal or a global.
   */
  private Checked.Init constant(Checked.Init init) {
    switch (init) {
      case Checked.Elements elements -> {
        return new Checked.Elements(
            elements.elements().stream().map(this::constant).toList(), elements.type());
      }
      case Checked.Text text -> {
        return text;
      }
      case Checked.Value value -> {
        Checked.Expr expression = value.value();
        // A value that folds becomes a `Constant` of the expression's type: `int x = 2 * 3` is
        // stored as the constant 6.
        OptionalLong folded = constantOf(expression);
        if (folded.isPresent()) {
          return new Checked.Value(
              new Checked.Constant(folded.getAsLong(), expression.type(), expression.span()));
        }
        // Otherwise the value may be an address: a decayed array or an explicit `&`. `fits`
        // requires that address to be a string literal or a global.
        Checked.Expr address = expression instanceof Checked.Decay decay ? decay.array()
            : expression instanceof Checked.AddressOf of ? of.lvalue() : null;
        boolean fits = address instanceof Checked.StringLit
            || (address instanceof Checked.Variable variable
                && variable.symbol().kind() == Symbol.Kind.GLOBAL);
        // An expression whose type is already in error was reported where it failed and is not
        // reported again.
        if (!fits && expression.type() != Type.ERROR) {
          error(DiagnosticCode.TYPE_NOT_CONSTANT, expression.span());
        }
        return value;
      }
    }
  }

  // ---- statements

  private Checked.Block block(Ast.Block block, boolean scoped) {
    // `scoped` is false only for a function body, which uses the parameter scope pushed by
    // `function`.
    if (scoped) {
      scopes.push(new HashMap<>());
    }
    List<Checked.Stmt> statements = new ArrayList<>();
    for (Ast.Stmt statement : block.statements()) {
      statements.addAll(statement(statement));
    }
    if (scoped) {
      scopes.pop();
    }
    return new Checked.Block(List.copyOf(statements), block.span());
  }

  /** A statement checked in a scope of its own (a loop or if body). */
  private Checked.Stmt body(Ast.Stmt statement) {
    // A body that is not in braces still gets its own scope, so a declaration there is gone after
    // the statement.
    scopes.push(new HashMap<>());
    List<Checked.Stmt> checked = statement(statement);
    scopes.pop();
    // A declaration of several variables gives several statements, which are wrapped in one block
    // with the original span.
    return checked.size() == 1 ? checked.get(0)
        : new Checked.Block(List.copyOf(checked), statement.span());
  }

  /** One statement; a declaration of several variables gives one statement per variable. */
  private List<Checked.Stmt> statement(Ast.Stmt statement) {
    return switch (statement) {
      // Nested braces open a scope of their own.
      case Ast.Block b -> List.of(block(b, true));
      case Ast.Declaration d -> {
        List<Checked.Stmt> declared = new ArrayList<>();
        for (Ast.Variable variable : d.variables()) {
          // As in C, the name is in scope from its declarator on, its initializer included.
          Symbol symbol = declare(variable, Symbol.Kind.LOCAL);
          declared.add(new Checked.Declare(symbol, initializer(symbol, variable),
              variable.span()));
        }
        yield declared;
      }
      case Ast.ExprStmt e -> List.of(new Checked.Eval(check(e.expression()), e.span()));
      // An empty statement becomes an empty block.
      case Ast.Empty e -> List.of(new Checked.Block(List.of(), e.span()));
      case Ast.If i -> {
        use(ConstructIds.IF, i.span());
        Checked.Expr condition = condition(i.condition());
        Checked.Stmt then = body(i.then());
        Checked.Stmt otherwise = null;
        if (i.otherwise() != null) {
          use(ConstructIds.ELSE, i.otherwise().span());
          otherwise = body(i.otherwise());
        }
        yield List.of(new Checked.If(condition, then, otherwise, i.span()));
      }
      case Ast.While w -> {
        use(ConstructIds.WHILE, w.span());
        Checked.Expr condition = condition(w.condition());
        // The condition is checked before the body, whose `loop` call raises the loop and break
        // counters.
        yield List.of(new Checked.While(condition, loop(w.body()), w.span()));
      }
      case Ast.DoWhile d -> {
        use(ConstructIds.DO_WHILE, d.span());
        // The body is checked before the condition, in source order; the body's own scope is
        // closed by then, so its locals are not visible in the condition.
        Checked.Stmt loopBody = loop(d.body());
        yield List.of(new Checked.DoWhile(loopBody, condition(d.condition()), d.span()));
      }
      case Ast.For f -> {
        use(ConstructIds.FOR, f.span());
        // One scope spans the init, condition, step and body, so a variable declared in the init
        // is visible in all of them and gone after the loop.
        scopes.push(new HashMap<>());
        List<Checked.Stmt> init = f.init() == null ? List.of() : statement(f.init());
        Checked.Expr condition = f.condition() == null ? null : condition(f.condition());
        Checked.Expr step = f.step() == null ? null : check(f.step());
        Checked.Stmt loopBody = loop(f.body());
        scopes.pop();
        Checked.Stmt first = init.isEmpty() ? null
            : init.size() == 1 ? init.get(0) : new Checked.Block(init, f.init().span());
        yield List.of(new Checked.For(first, condition, step, loopBody, f.span()));
      }
      case Ast.Switch s -> {
        use(ConstructIds.SWITCH, s.span());
        Checked.Expr value = value(s.value());
        if (!value.type().isInteger() && value.type() != Type.ERROR) {
          error(DiagnosticCode.TYPE_OPERAND, s.value().span(), "operator", "switch", "type",
              value.type().spelling());
        }
        // Opens a case list and a default flag for this switch. Only `breakables` is raised, so
        // `continue` inside a switch still needs an enclosing loop.
        caseLists.add(new ArrayList<>());
        defaults.add(false);
        breakables++;
        Checked.Stmt cases = body(s.body());
        breakables--;
        List<Long> values = caseLists.remove(caseLists.size() - 1);
        boolean hasDefault = defaults.remove(defaults.size() - 1);
        // The switch value is promoted, so a char or bool value is switched on as int.
        yield List.of(new Checked.Switch(promote(value), cases, List.copyOf(values), hasDefault,
            s.span()));
      }
      case Ast.Case c -> {
        Checked.Expr value = value(c.value());
        OptionalLong constant = constantOf(value);
        // A case value must fold to a constant; otherwise the label is reported and dropped from
        // the tree.
        if (constant.isEmpty()) {
          error(DiagnosticCode.TYPE_NOT_CONSTANT, c.value().span());
          yield List.of();
        }
        // A case outside any switch, or a value already used in the innermost switch, is reported
        // and dropped; for example, two `case 1:` labels in one switch.
        if (caseLists.isEmpty() || caseLists.getLast().contains(constant.getAsLong())) {
          error(DiagnosticCode.STMT_CASE, c.span());
          yield List.of();
        }
        caseLists.getLast().add(constant.getAsLong());
        yield List.of(new Checked.Case(constant.getAsLong(), c.span()));
      }
      case Ast.Default d -> {
        // Likewise, a second default in the innermost switch, or one outside any switch, is
        // reported and dropped.
        if (defaults.isEmpty() || defaults.getLast()) {
          error(DiagnosticCode.STMT_CASE, d.span());
          yield List.of();
        }
        defaults.set(defaults.size() - 1, true);
        yield List.of(new Checked.Default(d.span()));
      }
      case Ast.Break b -> {
        use(ConstructIds.BREAK, b.span());
        // A misplaced break is reported but still kept in the tree.
        if (breakables == 0) {
          error(DiagnosticCode.STMT_BREAK, b.span());
        }
        yield List.of(new Checked.Break(b.span()));
      }
      case Ast.Continue c -> {
        use(ConstructIds.CONTINUE, c.span());
        if (loops == 0) {
          error(DiagnosticCode.STMT_CONTINUE, c.span());
        }
        yield List.of(new Checked.Continue(c.span()));
      }
      case Ast.Return r -> {
        use(ConstructIds.RETURN, r.span());
        // Outside a function the return type is taken as an error type, so no further return
        // errors arise.
        Type returns = function == null ? Type.ERROR
            : ((Type.Function) function.type()).returns();
        Checked.Expr value = null;
        if (r.value() != null) {
          value = value(r.value());
          // A value in a void function is reported; in any other function it is converted to the
          // return type.
          if (returns.isVoid()) {
            error(DiagnosticCode.TYPE_RETURN, r.value().span(), "name", function.name());
          } else {
            value = convert(value, returns);
          }
        } else if (!returns.isVoid() && returns != Type.ERROR) {
          error(DiagnosticCode.TYPE_RETURN, r.span(), "name", function.name());
        }
        yield List.of(new Checked.Return(value, r.span()));
      }
    };
  }

  /** A loop body, inside which break and continue are allowed. */
  private Checked.Stmt loop(Ast.Stmt statement) {
    loops++;
    breakables++;
    Checked.Stmt checked = body(statement);
    loops--;
    breakables--;
    return checked;
  }

  // ---- expressions

  /** An expression as a value: arrays decay to pointers and void is refused. */
  private Checked.Expr value(Ast.Expr expression) {
    // Arrays decay to pointers here, so a bare array name used as a value is a pointer to its
    // first element.
    Checked.Expr checked = decay(check(expression));
    if (checked.type().isVoid()) {
      error(DiagnosticCode.TYPE_VOID_VALUE, expression.span());
      return new Checked.Invalid(expression.span());
    }
    return checked;
  }

  private Checked.Expr condition(Ast.Expr expression) {
    Checked.Expr checked = value(expression);
    // A condition must be scalar; the message reports it under the operator `?`.
    if (!checked.type().isScalar() && checked.type() != Type.ERROR) {
      error(DiagnosticCode.TYPE_OPERAND, expression.span(), "operator", "?", "type",
          checked.type().spelling());
      return new Checked.Invalid(expression.span());
    }
    return checked;
  }

  private static Checked.Expr decay(Checked.Expr expression) {
    if (expression.type() instanceof Type.Array array) {
      return new Checked.Decay(expression, new Type.Pointer(array.element()), expression.span());
    }
    return expression;
  }

  /** The expression with its type; arrays stay arrays. */
  private Checked.Expr check(Ast.Expr expression) {
    return switch (expression) {
      case Ast.Literal l -> {
        if (l.kind() == Ast.LiteralKind.CHAR) {
          use(ConstructIds.CHAR, l.span());
        }
        // Int and char literals are typed int, long literals long, and bool literals bool.
        yield new Checked.Constant(l.value(), switch (l.kind()) {
          case INT, CHAR -> Type.INT;
          case LONG -> Type.LONG;
          case BOOL -> Type.BOOL;
        }, l.span());
      }
      case Ast.StringLiteral s -> {
        use(ConstructIds.STRING, s.span());
        // A string literal is a char array of its UTF-8 bytes plus one, so "ab" has type char[3].
        yield new Checked.StringLit(s.value(),
            new Type.Array(Type.CHAR, s.value().getBytes(StandardCharsets.UTF_8).length + 1),
            s.span());
      }
      case Ast.Identifier i -> {
        Symbol symbol = lookup(i.name());
        if (symbol == null) {
          error(DiagnosticCode.NAME_UNDECLARED, i.span(), "name", i.name());
          yield new Checked.Invalid(i.span());
        }
        // A name that resolves to something other than a variable, such as a function, cannot be
        // used as a value.
        if (!symbol.isVariable()) {
          error(DiagnosticCode.NAME_NOT_VARIABLE, i.span(), "name", i.name());
          yield new Checked.Invalid(i.span());
        }
        yield new Checked.Variable(symbol, symbol.type(), i.span());
      }
      case Ast.Unary u -> unary(u);
      case Ast.Binary b -> binary(b.op(), value(b.left()), value(b.right()), b.span());
      case Ast.Assign a -> assign(a);
      case Ast.Conditional c -> conditional(c);
      case Ast.Call c -> call(c);
      case Ast.Index x -> {
        use(ConstructIds.ARRAY, x.span());
        // Both operands are taken as values, so an array on the left decays to a pointer. Only the
        // left operand may be the pointer: `i[a]` is refused.
        Checked.Expr array = value(x.array());
        Checked.Expr index = value(x.index());
        if (array.type() == Type.ERROR || index.type() == Type.ERROR) {
          yield new Checked.Invalid(x.span());
        }
        if (!(array.type() instanceof Type.Pointer pointer) || pointer.target().isVoid()
            || !index.type().isInteger()) {
          error(DiagnosticCode.TYPE_OPERAND, x.span(), "operator", "[]", "type",
              (array.type() instanceof Type.Pointer ? index : array).type().spelling());
          yield new Checked.Invalid(x.span());
        }
        // `a[i]` becomes `*(a + i)`, with the index promoted and scaled later by the pointer's
        // target size.
        yield new Checked.Deref(
            new Checked.PointerOffset(array, promote(index), pointer, x.span()),
            pointer.target(), x.span());
      }
      case Ast.Cast c -> {
        use(ConstructIds.CAST, c.span());
        Type target = type(c.type(), false);
        Checked.Expr operand = value(c.operand());
        if (operand.type() == Type.ERROR || target == Type.ERROR) {
          yield new Checked.Invalid(c.span());
        }
        // The target must be scalar or void, and the operand scalar; a cast to void is accepted.
        if (!(target.isScalar() || target.isVoid()) || !operand.type().isScalar()) {
          error(DiagnosticCode.TYPE_MISMATCH, c.span(), "expected", target.spelling(), "found",
              operand.type().spelling());
          yield new Checked.Invalid(c.span());
        }
        yield new Checked.Convert(operand, target, c.span());
      }
      case Ast.SizeofType s -> {
        use(ConstructIds.SIZEOF, s.span());
        // The size becomes an int constant.
        yield new Checked.Constant(type(s.type(), false).size(), Type.INT, s.span());
      }
      case Ast.SizeofExpr s -> {
        use(ConstructIds.SIZEOF, s.span());
        // The operand goes through `check`, not `value`, so an array keeps its full size; for `int
        // a[4]`, the result is the size of the whole array. The operand is checked, with its
        // errors and construct uses recorded, but it is not kept in the tree.
        yield new Checked.Constant(check(s.operand()).type().size(), Type.INT, s.span());
      }
      case Ast.Error e -> new Checked.Invalid(e.span());
    };
  }

  private Checked.Expr unary(Ast.Unary u) {
    switch (u.op()) {
      case PRE_INCREMENT, PRE_DECREMENT, POST_INCREMENT, POST_DECREMENT -> {
        use(ConstructIds.INCREMENT, u.span());
        // `check` is used, so an array operand is not decayed; it passes the lvalue test and is
        // then refused as non-scalar.
        Checked.Expr target = check(u.operand());
        if (target.type() == Type.ERROR) {
          return new Checked.Invalid(u.span());
        }
        if (!lvalue(target, u.operand().span())) {
          return new Checked.Invalid(u.span());
        }
        if (!target.type().isScalar()) {
          return operand(u.op().symbol(), target, u.span());
        }
        boolean increment =
            u.op() == Ast.UnaryOp.PRE_INCREMENT || u.op() == Ast.UnaryOp.POST_INCREMENT;
        boolean prefix = u.op() == Ast.UnaryOp.PRE_INCREMENT
            || u.op() == Ast.UnaryOp.PRE_DECREMENT;
        return new Checked.IncDec(target, increment, prefix, target.type(), u.span());
      }
      case ADDRESS -> {
        use(ConstructIds.POINTER, u.span());
        Checked.Expr target = check(u.operand());
        if (target.type() == Type.ERROR || !lvalue(target, u.operand().span())) {
          return new Checked.Invalid(u.span());
        }
        return new Checked.AddressOf(target, new Type.Pointer(target.type()), u.span());
      }
      // The remaining operators take their operand as a value below.
      default -> {
      }
    }
    Checked.Expr operand = value(u.operand());
    if (operand.type() == Type.ERROR) {
      return new Checked.Invalid(u.span());
    }
    return switch (u.op()) {
      case DEREFERENCE -> {
        use(ConstructIds.POINTER, u.span());
        // Dereferencing a non-pointer or a void pointer is reported as a bad operand.
        if (!(operand.type() instanceof Type.Pointer pointer) || pointer.target().isVoid()) {
          yield operand("*", operand, u.span());
        }
        yield new Checked.Deref(operand, pointer.target(), u.span());
      }
      case NOT -> {
        use(ConstructIds.LOGICAL, u.span());
        // `!` gives int for any scalar operand.
        yield operand.type().isScalar()
            ? new Checked.Unary(Checked.UnaryOp.NOT, operand, Type.INT, u.span())
            : operand("!", operand, u.span());
      }
      case NEGATE, PLUS, COMPLEMENT -> {
        if (u.op() == Ast.UnaryOp.COMPLEMENT) {
          use(ConstructIds.BITWISE, u.span());
        }
        if (!operand.type().isInteger()) {
          yield operand(u.op().symbol(), operand, u.span());
        }
        // Negation and complement work on the promoted operand: `-c` for a char `c` negates `c`
        // converted to int. Unary plus yields the promoted operand with no node of its own.
        Checked.Expr promoted = promote(operand);
        yield u.op() == Ast.UnaryOp.PLUS ? promoted
            : new Checked.Unary(u.op() == Ast.UnaryOp.NEGATE ? Checked.UnaryOp.NEGATE
                : Checked.UnaryOp.COMPLEMENT, promoted, promoted.type(), u.span());
      }
      // Increment, decrement and address-of returned in the first switch, so only unexpected
      // operators reach here.
      default -> throw new IllegalStateException(u.op().name());
    };
  }

  private Checked.Expr binary(BinaryOp op, Checked.Expr left, Checked.Expr right, Span span) {
    // Constructs are recorded before operand errors are checked, so a use counts even in a failing
    // expression.
    switch (op) {
      case AND, OR -> use(ConstructIds.LOGICAL, span);
      case BIT_AND, BIT_OR, BIT_XOR, SHL, SHR -> use(ConstructIds.BITWISE, span);
      default -> {
      }
    }
    if (left.type() == Type.ERROR || right.type() == Type.ERROR) {
      return new Checked.Invalid(span);
    }
    Type l = left.type();
    Type r = right.type();
    switch (op) {
      case COMMA -> {
        // The comma operator takes the right operand's type.
        return new Checked.Binary(op, left, right, r, span);
      }
      case AND, OR -> {
        if (!l.isScalar() || !r.isScalar()) {
          return operand(op.symbol(), l.isScalar() ? right : left, span);
        }
        return new Checked.Binary(op, left, right, Type.INT, span);
      }
      case ADD, SUB -> {
        if (l instanceof Type.Pointer pointer && r.isInteger() && !pointer.target().isVoid()) {
          Checked.Expr offset = promote(right);
          // Subtraction becomes an offset by the negated index: `p - 2` becomes `p + (-2)`, scaled
          // by the target size later.
          if (op == BinaryOp.SUB) {
            offset = new Checked.Unary(Checked.UnaryOp.NEGATE, offset, offset.type(), span);
          }
          return new Checked.PointerOffset(left, offset, l, span);
        }
        if (op == BinaryOp.ADD && r instanceof Type.Pointer pointer && l.isInteger()
            && !pointer.target().isVoid()) {
          // `int + pointer` is swapped so the pointer is always the first operand of the offset.
          return new Checked.PointerOffset(right, promote(left), r, span);
        }
        if (op == BinaryOp.SUB && l instanceof Type.Pointer && l.equals(r)) {
          // Two pointers of the same type subtract to an int count of elements.
          return new Checked.PointerDifference(left, right, Type.INT, span);
        }
        return arithmetic(op, left, right, span);
      }
      case LT, GT, LE, GE, EQ, NE -> {
        // Two integers are compared in their common type, so an int compared with a long is
        // compared as long.
        if (l.isInteger() && r.isInteger()) {
          Type common = common(l, r);
          return new Checked.Binary(op, convert(left, common), convert(right, common), Type.INT,
              span);
        }
        if (l instanceof Type.Pointer || r instanceof Type.Pointer) {
          // In a pointer comparison, the other side must be the same pointer type, a pointer where
          // either side points to void, or the constant 0; `p == 0` passes.
          Type common = l instanceof Type.Pointer ? l : r;
          if (compatible(common, left) && compatible(common, right)) {
            return new Checked.Binary(op, convert(left, common), convert(right, common),
                Type.INT, span);
          }
        }
        error(DiagnosticCode.TYPE_MISMATCH, span, "expected", l.spelling(), "found",
            r.spelling());
        return new Checked.Invalid(span);
      }
      case SHL, SHR -> {
        if (!l.isInteger() || !r.isInteger()) {
          return operand(op.symbol(), l.isInteger() ? right : left, span);
        }
        // Only the left operand sets the result type. For a char shifted by a long, the char is
        // promoted to int, the long count is converted to int, and the result is int.
        Checked.Expr shifted = promote(left);
        return new Checked.Binary(op, shifted, convert(right, shifted.type()), shifted.type(),
            span);
      }
      default -> {
        return arithmetic(op, left, right, span);
      }
    }
  }

  /** An integer operation after the usual conversions. */
  private Checked.Expr arithmetic(BinaryOp op, Checked.Expr left, Checked.Expr right,
      Span span) {
    // A non-integer operand is named in the error; if both are non-integers, the left one is
    // named.
    if (!left.type().isInteger() || !right.type().isInteger()) {
      return operand(op.symbol(), left.type().isInteger() ? right : left, span);
    }
    // Both operands are converted to the common type, which is also the result type: int plus long
    // gives long.
    Type common = common(left.type(), right.type());
    return new Checked.Binary(op, convert(left, common), convert(right, common), common, span);
  }

  private Checked.Expr assign(Ast.Assign a) {
    // The target goes through `check`, so an array is not decayed and reaches the array test
    // below.
    Checked.Expr target = check(a.target());
    Checked.Expr value = value(a.value());
    if (a.op() != null) {
      use(ConstructIds.COMPOUND_ASSIGN, a.span());
      switch (a.op()) {
        case BIT_AND, BIT_OR, BIT_XOR, SHL, SHR -> use(ConstructIds.BITWISE, a.span());
        default -> {
        }
      }
    }
    if (target.type() == Type.ERROR || value.type() == Type.ERROR
        || !lvalue(target, a.target().span())) {
      return new Checked.Invalid(a.span());
    }
    if (target.type() instanceof Type.Array) {
      error(DiagnosticCode.TYPE_NOT_LVALUE, a.target().span());
      return new Checked.Invalid(a.span());
    }
    if (a.op() == null) {
      return new Checked.Assign(target, convert(value, target.type()), target.type(), a.span());
    }
    Type type = target.type();
    // `p += n` keeps the pointer type and takes the promoted integer offset.
    if (type instanceof Type.Pointer pointer && !pointer.target().isVoid()
        && (a.op() == BinaryOp.ADD || a.op() == BinaryOp.SUB) && value.type().isInteger()) {
      Checked.Expr offset = promote(value);
      return new Checked.CompoundAssign(a.op(), target, offset, offset.type(), type, a.span());
    }
    if (!type.isInteger() || !value.type().isInteger()) {
      return operand(a.op().symbol() + "=", type.isInteger() ? value : target, a.span());
    }
    // Shifts operate in the target's promoted type; other operators use the common type of target
    // and value. For a char `c`, `c += 1L` is computed in long and the result converted back to
    // char.
    Type operation = a.op() == BinaryOp.SHL || a.op() == BinaryOp.SHR
        ? promote(target).type() : common(type, value.type());
    return new Checked.CompoundAssign(a.op(), target, convert(value, operation), operation, type,
        a.span());
  }

  private Checked.Expr conditional(Ast.Conditional c) {
    use(ConstructIds.TERNARY, c.span());
    // The result type is common to both branches: both integers give their common type, and a
    // pointer branch needs the other branch to be compatible with it.
    Checked.Expr condition = condition(c.condition());
    Checked.Expr then = value(c.then());
    Checked.Expr otherwise = value(c.otherwise());
    if (then.type() == Type.ERROR || otherwise.type() == Type.ERROR) {
      return new Checked.Invalid(c.span());
    }
    Type type;
    if (then.type().isInteger() && otherwise.type().isInteger()) {
      type = common(then.type(), otherwise.type());
    } else if (then.type() instanceof Type.Pointer && compatible(then.type(), otherwise)) {
      type = then.type();
    } else if (otherwise.type() instanceof Type.Pointer && compatible(otherwise.type(), then)) {
      type = otherwise.type();
    } else {
      error(DiagnosticCode.TYPE_MISMATCH, c.span(), "expected", then.type().spelling(), "found",
          otherwise.type().spelling());
      return new Checked.Invalid(c.span());
    }
    return new Checked.Conditional(condition, convert(then, type), convert(otherwise, type), type,
        c.span());
  }

  private Checked.Expr call(Ast.Call c) {
    String name = c.callee().text();
    Symbol symbol = lookup(name);
    List<Checked.Expr> arguments = new ArrayList<>();
    // Arguments are checked first, so their errors are reported even when the callee turns out to
    // be bad.
    for (Ast.Expr argument : c.arguments()) {
      arguments.add(value(argument));
    }
    if (symbol == null) {
      error(DiagnosticCode.NAME_UNDECLARED, c.callee().span(), "name", name);
      return new Checked.Invalid(c.span());
    }
    // The callee must resolve to a function type and must not be a variable.
    if (!(symbol.type() instanceof Type.Function type) || symbol.isVariable()) {
      error(DiagnosticCode.NAME_NOT_FUNCTION, c.callee().span(), "name", name);
      return new Checked.Invalid(c.span());
    }
    // A call to the player's function is remembered for the definition check at the end. A library
    // or API function joins `externals` once, and enters `calls` only when called from a player
    // file.
    if (symbol.kind() == Symbol.Kind.FUNCTION) {
      calledUndefined.putIfAbsent(symbol, c.callee().span());
    } else {
      if (!externals.contains(symbol)) {
        externals.add(symbol);
      }
      if (!isSystem(c.span())) {
        calls.putIfAbsent(name, c.callee().span());
      }
    }
    int expected = type.parameters().size();
    // There must be at least as many arguments as parameters, and exactly as many when the
    // function is not variadic.
    if (arguments.size() < expected || (!type.variadic() && arguments.size() > expected)) {
      error(DiagnosticCode.TYPE_ARGUMENT_COUNT, c.span(), "name", name, "expected", expected,
          "found", arguments.size());
      return new Checked.Invalid(c.span());
    }
    List<Checked.Expr> converted = new ArrayList<>();
    for (int i = 0; i < arguments.size(); i++) {
      Checked.Expr argument = arguments.get(i);
      // Fixed arguments are converted to their parameter types; extra integer arguments are
      // promoted, and other extra arguments pass unchanged.
      converted.add(i < expected ? convert(argument, type.parameters().get(i))
          : argument.type().isInteger() ? promote(argument) : argument);
    }
    return new Checked.Call(symbol, List.copyOf(converted), type.returns(), c.span());
  }

  // ---- conversions

  /** Integer promotion: bool and char become int. */
  private static Checked.Expr promote(Checked.Expr expression) {
    Type type = expression.type();
    if (type.equals(Type.BOOL) || type.equals(Type.CHAR)) {
      return new Checked.Convert(expression, Type.INT, expression.span());
    }
    return expression;
  }

  /** The type of an arithmetic operation on two integers: long if either is, else int. */
  private static Type common(Type left, Type right) {
    // Bool and char operands therefore give int.
    return left.equals(Type.LONG) || right.equals(Type.LONG) ? Type.LONG : Type.INT;
  }

  /** Whether {@code value} may stand where a {@code pointer} is expected. */
  private static boolean compatible(Type pointer, Checked.Expr value) {
    Type type = value.type();
    // Equal types always fit.
    if (type.equals(pointer)) {
      return true;
    }
    if (type instanceof Type.Pointer other) {
      // Two different pointer types fit only when either of them points to void.
      return ((Type.Pointer) pointer).target().isVoid() || other.target().isVoid();
    }
    // The constant 0 is the null pointer.
    return type.isInteger() && constantOf(value).orElse(1) == 0;
  }

  /** {@code value} converted to {@code target} as in an assignment; a mismatch is reported. */
  private Checked.Expr convert(Checked.Expr value, Type target) {
    Type type = value.type();
    // Equal types, or an error type on either side, pass unchanged and with no further report.
    if (type.equals(target) || type == Type.ERROR || target == Type.ERROR) {
      return value;
    }
    // Any two integer types convert to each other; a pointer target accepts a compatible value,
    // and bool also accepts a pointer.
    boolean fits = (type.isInteger() && target.isInteger())
        || (target instanceof Type.Pointer && compatible(target, value))
        || (target.equals(Type.BOOL) && type instanceof Type.Pointer);
    if (!fits) {
      error(DiagnosticCode.TYPE_MISMATCH, value.span(), "expected", target.spelling(), "found",
          type.spelling());
      return new Checked.Invalid(value.span());
    }
    // A constant is converted at once: 300 converted to char becomes the constant 44. A conversion
    // to bool stays a `Convert` node, which `constantOf` folds to 0 or 1.
    if (value instanceof Checked.Constant constant && target.isScalar()
        && !target.equals(Type.BOOL)) {
      return new Checked.Constant(truncate(constant.value(), target), target, value.span());
    }
    return new Checked.Convert(value, target, value.span());
  }

  private static long truncate(long value, Type type) {
    // Char keeps the low 8 bits, sign-extended (200 becomes -56); int keeps the low 32 bits; long
    // is unchanged.
    if (type.equals(Type.CHAR)) {
      return (byte) value;
    }
    return type.equals(Type.INT) ? (int) value : value;
  }

  private boolean lvalue(Checked.Expr target, Span span) {
    if (target instanceof Checked.Variable || target instanceof Checked.Deref) {
      return true;
    }
    error(DiagnosticCode.TYPE_NOT_LVALUE, span);
    return false;
  }

  private Checked.Expr operand(String operator, Checked.Expr operand, Span span) {
    // An operand already in error was reported where it failed, so only the `Invalid` is returned.
    if (operand.type() != Type.ERROR) {
      error(DiagnosticCode.TYPE_OPERAND, span, "operator", operator, "type",
          operand.type().spelling());
    }
    return new Checked.Invalid(span);
  }

  // ---- constants

  /** The value of an integer constant expression, if it is one. */
  static OptionalLong constantOf(Checked.Expr expression) {
    switch (expression) {
      case Checked.Constant c -> {
        return OptionalLong.of(c.value());
      }
      case Checked.Convert c -> {
        OptionalLong inner = constantOf(c.operand());
        // A conversion to a non-integer type, such as a pointer, is not an integer constant.
        if (inner.isEmpty() || !c.type().isInteger()) {
          return OptionalLong.empty();
        }
        return OptionalLong.of(c.type().equals(Type.BOOL) ? (inner.getAsLong() != 0 ? 1 : 0)
            : truncate(inner.getAsLong(), c.type()));
      }
      case Checked.Unary u -> {
        OptionalLong inner = constantOf(u.operand());
        if (inner.isEmpty()) {
          return inner;
        }
        long v = inner.getAsLong();
        // The result is wrapped to the node's type: negating -2147483648 as int gives -2147483648
        // again.
        return OptionalLong.of(truncate(switch (u.op()) {
          case NEGATE -> -v;
          case COMPLEMENT -> ~v;
          case NOT -> v == 0 ? 1 : 0;
        }, u.type()));
      }
      case Checked.Binary b -> {
        OptionalLong left = constantOf(b.left());
        OptionalLong right = constantOf(b.right());
        if (left.isEmpty() || right.isEmpty()) {
          return OptionalLong.empty();
        }
        long l = left.getAsLong();
        long r = right.getAsLong();
        // Division or remainder by zero is not a constant, so `case 1 / 0:` is reported as not
        // constant.
        if ((b.op() == BinaryOp.DIV || b.op() == BinaryOp.MOD) && r == 0) {
          return OptionalLong.empty();
        }
        // Java's shifts on long use only the low six bits of the count. `1 << 33` as int computes
        // 1L << 33, which then truncates to 0.
        long value = switch (b.op()) {
          case MUL -> l * r;
          case DIV -> l / r;
          case MOD -> l % r;
          case ADD -> l + r;
          case SUB -> l - r;
          case SHL -> l << r;
          case SHR -> l >> r;
          case LT -> l < r ? 1 : 0;
          case GT -> l > r ? 1 : 0;
          case LE -> l <= r ? 1 : 0;
          case GE -> l >= r ? 1 : 0;
          case EQ -> l == r ? 1 : 0;
          case NE -> l != r ? 1 : 0;
          case BIT_AND -> l & r;
          case BIT_XOR -> l ^ r;
          case BIT_OR -> l | r;
          // Both sides are already known constants, so folding `&&` and `||` without
          // short-circuiting gives the same result.
          case AND -> l != 0 && r != 0 ? 1 : 0;
          case OR -> l != 0 || r != 0 ? 1 : 0;
          case COMMA -> r;
        };
        return OptionalLong.of(truncate(value, b.type()));
      }
      case Checked.Conditional c -> {
        OptionalLong condition = constantOf(c.condition());
        // Only the chosen branch has to be constant: for `1 ? 2 : x`, the result is 2.
        return condition.isEmpty() ? condition
            : constantOf(condition.getAsLong() != 0 ? c.then() : c.otherwise());
      }
      default -> {
        return OptionalLong.empty();
      }
    }
  }

  // ---- bookkeeping

  private boolean isSystem(Span span) {
    // A span with no location counts as system, so such spans record no construct or call.
    return span.isNone() || sources.file(span.fileId()).system();
  }

  private void use(String construct, Span span) {
    if (!isSystem(span)) {
      constructs.putIfAbsent(construct, span);
    }
  }

  private void error(DiagnosticCode code, Span span, Object... arguments) {
    diagnostics.add(Diagnostic.error(code, span, arguments));
  }
}
