/*
 * Parses a preprocessed token list into a syntax tree and a list of syntax diagnostics, walking
 * the tokens with a single cursor, pos, that every method advances through peek, accept and
 * expect. unit reads declarations, which lead into function bodies, statements and then
 * expressions, where one method per precedence level hands off to the next tighter one down to
 * unary, postfix and primary. On a syntax error, error or unsupported records a diagnostic (at
 * most one per cursor position, via lastError) and returns a Failed exception to throw. unit and
 * statement catch it, call synchronize to skip ahead, and step over one token themselves when
 * nothing moved, so parsing always advances.
 */
package telretra.lang.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.parse.Ast.BinaryOp;
import telretra.lang.parse.Ast.Expr;
import telretra.lang.parse.Ast.Stmt;
import telretra.lang.parse.Ast.UnaryOp;
import telretra.lang.preprocess.Token;
import telretra.lang.preprocess.TokenKind;
import telretra.lang.source.Span;

/**
 * A recursive-descent parser for the C subset. It recovers from errors: a broken statement is
 * reported once and skipped up to its {@code ;} or to the {@code }} closing its block, so the
 * rest of the text still parses.
 */
public final class Parser {

  /**
   * A parse.
   *
   * @param unit the tree, complete as far as the text allowed
   * @param diagnostics the syntax errors
   */
  public record Result(Ast.Unit unit, List<Diagnostic> diagnostics) {}

  /** The words that are keywords of the subset. */
  public static final Set<String> KEYWORDS = Set.of(
      "void", "bool", "_Bool", "char", "int", "long", "const", "if", "else", "while", "do", "for",
      "switch", "case", "default", "break", "continue", "return", "sizeof", "true", "false");

  /** C words outside the subset; they are reported as unsupported. */
  private static final Set<String> UNSUPPORTED = Set.of(
      "float", "double", "short", "signed", "unsigned", "struct", "union", "enum", "typedef",
      "goto", "static", "extern", "register", "volatile", "auto", "inline", "restrict");

  /** Binary operators by precedence, higher binds tighter. */
  private static final Map<String, Integer> PRECEDENCE = Map.ofEntries(
      Map.entry("*", 10), Map.entry("/", 10), Map.entry("%", 10),
      Map.entry("+", 9), Map.entry("-", 9), Map.entry("<<", 8), Map.entry(">>", 8),
      Map.entry("<", 7), Map.entry(">", 7), Map.entry("<=", 7), Map.entry(">=", 7),
      Map.entry("==", 6), Map.entry("!=", 6), Map.entry("&", 5), Map.entry("^", 4),
      Map.entry("|", 3), Map.entry("&&", 2), Map.entry("||", 1));

  /**
   * Only the compound operators are keys, so ASSIGNMENTS.get("=") yields null and a plain
   * assignment becomes an Assign with a null operator.
   */
  private static final Map<String, BinaryOp> ASSIGNMENTS = Map.of(
      "+=", BinaryOp.ADD, "-=", BinaryOp.SUB, "*=", BinaryOp.MUL, "/=", BinaryOp.DIV,
      "%=", BinaryOp.MOD, "<<=", BinaryOp.SHL, ">>=", BinaryOp.SHR, "&=", BinaryOp.BIT_AND,
      "^=", BinaryOp.BIT_XOR, "|=", BinaryOp.BIT_OR);

  /** Thrown after an error was reported, to unwind to the enclosing statement. */
  private static final class Failed extends RuntimeException {
    /**
     * Suppression and stack traces are turned off because Failed only unwinds the parser and can
     * be thrown many times on broken text.
     */
    Failed() {
      super(null, null, false, false);
    }
  }

  private final List<Token> tokens;
  private final List<Diagnostic> diagnostics = new ArrayList<>();
  /**
   * The index of the next token; it can step past the END token, since peek clamps.
   */
  private int pos;
  /**
   * The cursor position of the last reported error; -1 means none yet.
   */
  private int lastError = -1;

  private Parser(List<Token> tokens) {
    this.tokens = tokens;
  }

  /** Parses preprocessed {@code tokens}, which end with an {@link TokenKind#END} token. */
  public static Result parse(List<Token> tokens) {
    Parser parser = new Parser(tokens);
    Ast.Unit unit = parser.unit();
    return new Result(unit, List.copyOf(parser.diagnostics));
  }

  // ---- declarations

  private Ast.Unit unit() {
    Span start = peek().span();
    List<Ast.Decl> declarations = new ArrayList<>();
    // A failure that leaves pos unchanged means synchronize stopped at a stray "}" at top level;
    // stepping over it prevents an endless loop, e.g. for "} int x;".
    while (peek().kind() != TokenKind.END) {
      int before = pos;
      try {
        if (startsType()) {
          declarations.add(declaration(true));
        } else {
          throw error("declaration");
        }
      } catch (Failed failed) {
        synchronize();
        if (pos == before) {
          pos++;
        }
      }
    }
    // The unit's span runs from the first token to the END token.
    return new Ast.Unit(List.copyOf(declarations), start.to(peek().span()));
  }

  /** A function or a declaration of variables, from its type on. */
  private Ast.Decl declaration(boolean topLevel) {
    Token first = peek();
    Ast.TypeName base = baseType();
    int pointers = pointers();
    Ast.Name name = name();
    // Only at top level does a name followed by "(" start a function; inside a block, "int f("
    // goes down the variable path and fails at expect(";").
    if (topLevel && at("(")) {
      return function(first, base, pointers, name);
    }
    List<Ast.Variable> variables = new ArrayList<>();
    variables.add(variable(base, pointers, name));
    // Every declarator reads its own stars but shares the base type, so "int *a, b" gives a
    // pointer a and a plain int b.
    while (accept(",")) {
      int more = pointers();
      variables.add(variable(base, more, name()));
    }
    expect(";");
    return new Ast.Declaration(List.copyOf(variables), first.span().to(previous().span()));
  }

  private Ast.Variable variable(Ast.TypeName base, int pointers, Ast.Name name) {
    // Dimensions follow the name, so "int a[3][4]" records the dimensions 3 and 4 in that order.
    Ast.TypeName type = withDeclarator(base, pointers, dimensions(), name.span());
    Ast.Init init = accept("=") ? initializer() : null;
    // The span starts at the base type even for a later declarator and takes in the initializer.
    return new Ast.Variable(type, name, init, base.span().to(previous().span()));
  }

  private Ast.Init initializer() {
    Token open = peek();
    if (!accept("{")) {
      Expr value = assignment();
      return new Ast.ExprInit(value, value.span());
    }
    List<Ast.Init> elements = new ArrayList<>();
    // Because the loop checks for "}" again after a comma, a trailing comma is allowed: "{1, 2,}"
    // gives two elements, and "{}" gives none.
    while (!at("}")) {
      elements.add(initializer());
      if (!accept(",")) {
        break;
      }
    }
    expect("}");
    return new Ast.ListInit(List.copyOf(elements), open.span().to(previous().span()));
  }

  private Ast.Function function(Token first, Ast.TypeName base, int pointers, Ast.Name name) {
    // The return type takes the pointers but never dimensions.
    Ast.TypeName returns = withDeclarator(base, pointers, List.of(), name.span());
    expect("(");
    List<Ast.Param> params = new ArrayList<>();
    boolean variadic = false;
    // Only "(void)" exactly means no parameters; "void *p" is parsed as an ordinary parameter.
    if (at("void") && peek(1).is(")")) {
      pos++;
    } else if (!at(")")) {
      do {
        // "..." ends the list, so only ")" may follow it.
        if (accept("...")) {
          variadic = true;
          break;
        }
        Token start = peek();
        Ast.TypeName type = baseType();
        int stars = pointers();
        // Parameter names are optional, as in "int f(int, char *)"; a keyword after the type is
        // not taken as a name.
        Ast.Name paramName = peek().kind() == TokenKind.IDENTIFIER && !isKeyword(peek())
            ? name() : null;
        type = withDeclarator(type, stars, dimensions(), previous().span());
        params.add(new Ast.Param(type, paramName, start.span().to(previous().span())));
      } while (accept(","));
    }
    expect(")");
    Ast.Block body = null;
    // A body is optional: a prototype ends with ";" and leaves the body null.
    if (at("{")) {
      body = block();
    } else {
      expect(";");
    }
    return new Ast.Function(returns, name, List.copyOf(params), variadic, body,
        first.span().to(previous().span()));
  }

  private boolean startsType() {
    Token token = peek();
    // Unsupported words count as a type start, so baseType reports them as unsupported; goto is
    // left out and gets the plain "declaration" error at top level, while statementOrFail reports
    // it itself.
    return token.is("void") || token.is("bool") || token.is("_Bool") || token.is("char")
        || token.is("int") || token.is("long") || token.is("const")
        || (token.kind() == TokenKind.IDENTIFIER && UNSUPPORTED.contains(token.text())
            && !token.is("goto"));
  }

  private Ast.TypeName baseType() {
    Token first = peek();
    // const is accepted before and after the base word, so "const int" and "int const" both set
    // isConst.
    boolean isConst = accept("const");
    Token word = peek();
    if (word.kind() == TokenKind.IDENTIFIER && UNSUPPORTED.contains(word.text())) {
      throw unsupported(word);
    }
    Ast.Base base;
    if (accept("void")) {
      base = Ast.Base.VOID;
    } else if (accept("bool") || accept("_Bool")) {
      base = Ast.Base.BOOL;
    } else if (accept("char")) {
      base = Ast.Base.CHAR;
    } else if (accept("int")) {
      base = Ast.Base.INT;
    } else if (accept("long")) {
      // long, long int and long long all mean the 64-bit integer.
      accept("long");
      accept("int");
      base = Ast.Base.LONG;
    } else {
      throw error("type");
    }
    isConst |= accept("const");
    return new Ast.TypeName(base, isConst, 0, List.of(), first.span().to(previous().span()));
  }

  private int pointers() {
    int count = 0;
    while (accept("*")) {
      count++;
      // A const after a star is consumed but not recorded anywhere.
      accept("const");
    }
    return count;
  }

  private List<@Nullable Expr> dimensions() {
    List<@Nullable Expr> dimensions = new ArrayList<>();
    while (accept("[")) {
      // Empty brackets, as in "int a[]", record a null dimension.
      dimensions.add(at("]") ? null : expression());
      expect("]");
    }
    return dimensions;
  }

  private static Ast.TypeName withDeclarator(
      Ast.TypeName base, int pointers, List<@Nullable Expr> dimensions, Span end) {
    return new Ast.TypeName(base.base(), base.isConst(), pointers,
        java.util.Collections.unmodifiableList(new ArrayList<>(dimensions)), base.span().to(end));
  }

  /** A type name in a cast or sizeof: a base type and pointers. */
  private Ast.TypeName typeName() {
    Ast.TypeName base = baseType();
    int pointers = pointers();
    // Cast and sizeof types never carry array dimensions.
    return withDeclarator(base, pointers, List.of(), previous().span());
  }

  // ---- statements

  private Ast.Block block() {
    Token open = expect("{");
    List<Stmt> statements = new ArrayList<>();
    // Stopping at END as well keeps an unclosed block from looping; expect("}") then reports the
    // missing brace at the end of input.
    while (!at("}") && peek().kind() != TokenKind.END) {
      Stmt statement = statement();
      // Broken statements come back as null and are dropped from the block.
      if (statement != null) {
        statements.add(statement);
      }
    }
    expect("}");
    return new Ast.Block(List.copyOf(statements), open.span().to(previous().span()));
  }

  /** A statement, or null when it was broken (and skipped). */
  private @Nullable Stmt statement() {
    int before = pos;
    try {
      return statementOrFail();
    } catch (Failed failed) {
      synchronize();
      // synchronize leaves pos unmoved only at "}" or END; a "}" is left for the enclosing block
      // to consume, and stepping past END is absorbed by peek's clamping.
      if (pos == before && !at("}")) {
        pos++;
      }
      return null;
    }
  }

  private Stmt body() {
    Stmt statement = statement();
    // A broken branch or loop body becomes an Empty statement, so the enclosing statement is still
    // built.
    return statement != null ? statement : new Ast.Empty(previous().span());
  }

  private Stmt statementOrFail() {
    Token first = peek();
    if (at("{")) {
      return block();
    }
    if (accept(";")) {
      return new Ast.Empty(first.span());
    }
    if (accept("if")) {
      Expr condition = parenthesized();
      Stmt then = body();
      // The inner body() tries for "else" first, so an else binds to the nearest if.
      Stmt otherwise = accept("else") ? body() : null;
      return new Ast.If(condition, then, otherwise, first.span().to(previous().span()));
    }
    if (accept("while")) {
      Expr condition = parenthesized();
      Stmt loop = body();
      return new Ast.While(condition, loop, first.span().to(previous().span()));
    }
    if (accept("do")) {
      Stmt loop = body();
      expect("while");
      Expr condition = parenthesized();
      expect(";");
      return new Ast.DoWhile(loop, condition, first.span().to(previous().span()));
    }
    if (accept("for")) {
      expect("(");
      Stmt init = null;
      // declaration(false) never takes the function branch and consumes its own ";", while the
      // expression form must expect it; a bare ";" leaves the init null.
      if (startsType()) {
        init = (Stmt) declaration(false);
      } else if (!accept(";")) {
        Expr value = expression();
        expect(";");
        init = new Ast.ExprStmt(value, value.span());
      }
      Expr condition = at(";") ? null : expression();
      expect(";");
      Expr step = at(")") ? null : expression();
      expect(")");
      Stmt loop = body();
      return new Ast.For(init, condition, step, loop, first.span().to(previous().span()));
    }
    if (accept("switch")) {
      Expr value = parenthesized();
      // The switch body is any statement; case and default labels are parsed as standalone
      // statements wherever they appear and are not tied to a switch here.
      Stmt cases = body();
      return new Ast.Switch(value, cases, first.span().to(previous().span()));
    }
    if (accept("case")) {
      // The label uses conditional(), so a comma or assignment never becomes part of "case 1:".
      Expr value = conditional();
      expect(":");
      return new Ast.Case(value, first.span().to(previous().span()));
    }
    if (accept("default")) {
      expect(":");
      return new Ast.Default(first.span().to(previous().span()));
    }
    if (accept("break")) {
      expect(";");
      return new Ast.Break(first.span().to(previous().span()));
    }
    if (accept("continue")) {
      expect(";");
      return new Ast.Continue(first.span().to(previous().span()));
    }
    if (accept("return")) {
      Expr value = at(";") ? null : expression();
      expect(";");
      return new Ast.Return(value, first.span().to(previous().span()));
    }
    // goto is checked here because startsType excludes it, so it is reported as unsupported at the
    // start of the statement.
    if (first.is("goto")) {
      throw unsupported(first);
    }
    if (startsType()) {
      return (Stmt) declaration(false);
    }
    Expr value = expression();
    expect(";");
    return new Ast.ExprStmt(value, first.span().to(previous().span()));
  }

  private Expr parenthesized() {
    expect("(");
    Expr value = expression();
    expect(")");
    return value;
  }

  // ---- expressions

  private Expr expression() {
    Expr left = assignment();
    // The comma operator is left-associative: "a, b, c" becomes COMMA(COMMA(a, b), c).
    while (accept(",")) {
      Expr right = assignment();
      left = new Ast.Binary(BinaryOp.COMMA, left, right, left.span().to(right.span()));
    }
    return left;
  }

  private Expr assignment() {
    // Any conditional is accepted as a target; recursing on the right makes assignment
    // right-associative, so "a = b = c" is Assign(a, Assign(b, c)).
    Expr target = conditional();
    Token op = peek();
    if (op.kind() == TokenKind.PUNCTUATOR && (op.is("=") || ASSIGNMENTS.containsKey(op.text()))) {
      pos++;
      Expr value = assignment();
      return new Ast.Assign(ASSIGNMENTS.get(op.text()), target, value,
          target.span().to(value.span()));
    }
    return target;
  }

  private Expr conditional() {
    Expr condition = binary(1);
    if (!accept("?")) {
      return condition;
    }
    // The middle operand is a full expression, commas allowed, and the recursion on the last one
    // makes "a ? b : c ? d : e" nest to the right.
    Expr then = expression();
    expect(":");
    Expr otherwise = conditional();
    return new Ast.Conditional(condition, then, otherwise,
        condition.span().to(otherwise.span()));
  }

  /**
   * Precedence climbing: an operator's right operand is parsed at one level higher, so equal
   * levels associate left. For "1 - 2 - 3", the right side of the first "-" stops before the
   * second, giving (1 - 2) - 3; for "1 + 2 * 3", the right side takes in 2 * 3.
   */
  private Expr binary(int minimum) {
    Expr left = unary();
    while (true) {
      Token op = peek();
      Integer precedence =
          op.kind() == TokenKind.PUNCTUATOR ? PRECEDENCE.get(op.text()) : null;
      // "=", "?" and ":" have no entry, so they end a binary chain and return control to the
      // callers above.
      if (precedence == null || precedence < minimum) {
        return left;
      }
      pos++;
      Expr right = binary(precedence + 1);
      left = new Ast.Binary(binaryOp(op.text()), left, right, left.span().to(right.span()));
    }
  }

  /**
   * A linear search by symbol; a PRECEDENCE key with no matching BinaryOp would throw
   * IllegalArgumentException, which recovery does not catch.
   */
  private static BinaryOp binaryOp(String symbol) {
    for (BinaryOp op : BinaryOp.values()) {
      if (op.symbol().equals(symbol)) {
        return op;
      }
    }
    throw new IllegalArgumentException(symbol);
  }

  private Expr unary() {
    Token first = peek();
    // Non-punctuators switch on "", which matches no case.
    UnaryOp op = switch (first.kind() == TokenKind.PUNCTUATOR ? first.text() : "") {
      case "-" -> UnaryOp.NEGATE;
      case "+" -> UnaryOp.PLUS;
      case "!" -> UnaryOp.NOT;
      case "~" -> UnaryOp.COMPLEMENT;
      case "*" -> UnaryOp.DEREFERENCE;
      case "&" -> UnaryOp.ADDRESS;
      case "++" -> UnaryOp.PRE_INCREMENT;
      case "--" -> UnaryOp.PRE_DECREMENT;
      default -> null;
    };
    if (op != null) {
      pos++;
      // Prefix operators recurse into unary, so "- - x" and "*&p" nest right to left.
      Expr operand = unary();
      return new Ast.Unary(op, operand, first.span().to(operand.span()));
    }
    if (accept("sizeof")) {
      // One token of lookahead past "(" decides between a type and an expression; "sizeof(x)"
      // falls through to a parenthesized expression.
      if (at("(") && startsTypeAt(1)) {
        pos++;
        Ast.TypeName type = typeName();
        expect(")");
        return new Ast.SizeofType(type, first.span().to(previous().span()));
      }
      Expr operand = unary();
      return new Ast.SizeofExpr(operand, first.span().to(operand.span()));
    }
    // The same lookahead tells "(int)x", a cast, from "(x)", which primary parses.
    if (at("(") && startsTypeAt(1)) {
      pos++;
      Ast.TypeName type = typeName();
      expect(")");
      Expr operand = unary();
      return new Ast.Cast(type, operand, first.span().to(operand.span()));
    }
    return postfix(primary());
  }

  private boolean startsTypeAt(int offset) {
    // Moving pos temporarily lets startsType test a later token; it is restored before returning.
    int saved = pos;
    pos += offset;
    boolean type = startsType();
    pos = saved;
    return type;
  }

  private Expr postfix(Expr value) {
    while (true) {
      // Subscripts and postfix increments chain, as in "a[i][j]++"; a call is only parsed right
      // after a name in primary, so "(" here, and member access, are reported as unsupported.
      if (accept("[")) {
        Expr index = expression();
        expect("]");
        value = new Ast.Index(value, index, value.span().to(previous().span()));
      } else if (at("++") || at("--")) {
        UnaryOp op = at("++") ? UnaryOp.POST_INCREMENT : UnaryOp.POST_DECREMENT;
        pos++;
        value = new Ast.Unary(op, value, value.span().to(previous().span()));
      } else if (at("(") || at(".") || at("->")) {
        throw unsupported(peek());
      } else {
        return value;
      }
    }
  }

  private Expr primary() {
    Token token = peek();
    switch (token.kind()) {
      case NUMBER -> {
        pos++;
        return number(token);
      }
      case CHARACTER -> {
        pos++;
        String text = Literals.decode(token.text());
        // The literal must decode to exactly one character, so "'ab'" or "''" is reported and
        // becomes an Error node; the value is narrowed to a byte, so '\xff' gives -1.
        if (text == null || text.length() != 1) {
          return reportLiteral(token);
        }
        return new Ast.Literal(Ast.LiteralKind.CHAR, (byte) text.charAt(0), token.span());
      }
      case STRING -> {
        StringBuilder value = new StringBuilder();
        Span span = token.span();
        // Adjacent string tokens join into one literal, so "ab" "cd" gives abcd with a span over
        // both.
        while (peek().kind() == TokenKind.STRING) {
          Token part = peek();
          pos++;
          String text = Literals.decode(part.text());
          if (text == null) {
            return reportLiteral(part);
          }
          value.append(text);
          span = span.to(part.span());
        }
        return new Ast.StringLiteral(value.toString(), span);
      }
      case IDENTIFIER -> {
        // true and false arrive as identifiers and become BOOL literals 1 and 0.
        if (token.is("true") || token.is("false")) {
          pos++;
          return new Ast.Literal(Ast.LiteralKind.BOOL, token.is("true") ? 1 : 0, token.span());
        }
        if (isKeyword(token) || UNSUPPORTED.contains(token.text())) {
          throw UNSUPPORTED.contains(token.text()) ? unsupported(token) : error("expression");
        }
        pos++;
        // Only a name directly followed by "(" is a call.
        if (at("(")) {
          return call(new Ast.Name(token.text(), token.span()));
        }
        return new Ast.Identifier(token.text(), token.span());
      }
      default -> {
        // Parentheses make no node of their own; the inner expression's span excludes them.
        if (accept("(")) {
          Expr inner = expression();
          expect(")");
          return inner;
        }
        // The error is reported before the choice, so the diagnostic stands even when a hole is
        // returned: "x = ;" yields an Error operand and the statement still ends at its ";".
        Failed failed = error("expression");
        // A missing operand before a closing token stays a hole, so the statement lives on.
        if (token.kind() == TokenKind.END || at(";") || at(")") || at("]") || at("}")
            || at(",")) {
          return new Ast.Error(token.span());
        }
        throw failed;
      }
    }
  }

  private Expr call(Ast.Name callee) {
    expect("(");
    List<Expr> arguments = new ArrayList<>();
    if (!at(")")) {
      do {
        // Arguments are parsed with assignment(), so commas separate arguments instead of forming
        // COMMA nodes.
        arguments.add(assignment());
      } while (accept(","));
    }
    expect(")");
    return new Ast.Call(callee, List.copyOf(arguments), callee.span().to(previous().span()));
  }

  private Expr number(Token token) {
    String text = token.text();
    String digits = text;
    boolean isLong = false;
    // Any mix of l, L, u and U is stripped from the end; "10UL" leaves "10" with isLong set, and
    // the unsigned part is dropped.
    while (!digits.isEmpty() && "lLuU".indexOf(digits.charAt(digits.length() - 1)) >= 0) {
      isLong |= Character.toLowerCase(digits.charAt(digits.length() - 1)) == 'l';
      digits = digits.substring(0, digits.length() - 1);
    }
    int radix = 10;
    // "0x1F" is read in base 16 and "017" in base 8 (giving 15); "0" alone stays decimal, while
    // "08" or a bare "0x" fails to parse.
    if (digits.startsWith("0x") || digits.startsWith("0X")) {
      radix = 16;
      digits = digits.substring(2);
    } else if (digits.length() > 1 && digits.startsWith("0")) {
      radix = 8;
      digits = digits.substring(1);
    }
    long value;
    try {
      // Values beyond the long range, and digits the lexer let through such as "12abc", throw and
      // are reported as bad literals.
      value = Long.parseLong(digits, radix);
    } catch (NumberFormatException ex) {
      return reportLiteral(token);
    }
    // A value above the int range becomes LONG even without a suffix, e.g. 3000000000.
    isLong |= value > Integer.MAX_VALUE;
    return new Ast.Literal(isLong ? Ast.LiteralKind.LONG : Ast.LiteralKind.INT, value,
        token.span());
  }

  private Expr reportLiteral(Token token) {
    // This diagnostic bypasses lastError, so it neither suppresses nor is suppressed by a syntax
    // error at the same position.
    diagnostics.add(Diagnostic.error(DiagnosticCode.LEX_BAD_LITERAL, token.span(), "text",
        token.text()));
    return new Ast.Error(token.span());
  }

  private Ast.Name name() {
    Token token = peek();
    // Keywords are not names, so "int int;" fails here.
    if (token.kind() != TokenKind.IDENTIFIER || isKeyword(token)) {
      throw error("name");
    }
    pos++;
    return new Ast.Name(token.text(), token.span());
  }

  private static boolean isKeyword(Token token) {
    return KEYWORDS.contains(token.text());
  }

  // ---- tokens

  private Token peek() {
    return peek(0);
  }

  private Token peek(int offset) {
    // Offsets past the end return the last token, which is END when the input is well formed, so
    // lookahead never goes out of bounds.
    return tokens.get(Math.min(pos + offset, tokens.size() - 1));
  }

  private Token previous() {
    return tokens.get(Math.max(0, pos - 1));
  }

  private boolean at(String text) {
    Token token = peek();
    // Keywords match by spelling on any token kind, since the lexer gives them as identifiers; any
    // other word only matches a punctuator token.
    return token.is(text)
        && (token.kind() == TokenKind.PUNCTUATOR || KEYWORDS.contains(text));
  }

  private boolean accept(String text) {
    if (at(text)) {
      pos++;
      return true;
    }
    return false;
  }

  private Token expect(String text) {
    if (!at(text)) {
      throw error(text);
    }
    // The consumed token is returned so callers such as block can take its span.
    pos++;
    return previous();
  }

  /**
   * Reports that {@code expected} was expected here: a token's spelling, or one of
   * {@code declaration}, {@code type}, {@code name} and {@code expression}. The arguments are
   * {@code expected}, {@code found} (the token met) and {@code end} (1 at the end of the input,
   * else 0). When the next token sits on a later line than the previous one, the error points at
   * the previous one, where the slip most likely is.
   */
  private Failed error(String expected) {
    Token found = peek();
    // Comparing with lastError lets a nested failure at the same position unwind without adding a
    // second diagnostic; the fileId check keeps the error from being moved into another file.
    if (pos != lastError) {
      lastError = pos;
      Span span = found.span();
      if (pos > 0 && found.lineStart() && previous().span().fileId() == span.fileId()) {
        span = previous().span();
      }
      diagnostics.add(Diagnostic.error(DiagnosticCode.SYNTAX_EXPECTED, span, "expected", expected,
          "found", found.text(), "end", found.kind() == TokenKind.END ? 1 : 0));
    }
    return new Failed();
  }

  private Failed unsupported(Token token) {
    // Shares lastError with error, so one position yields at most one of the two diagnostics.
    if (pos != lastError) {
      lastError = pos;
      diagnostics.add(Diagnostic.error(DiagnosticCode.SYNTAX_UNSUPPORTED, token.span(), "name",
          token.text()));
    }
    return new Failed();
  }

  /**
   * Skips to the end of the broken statement: past the next {@code ;} or balanced block, or up to
   * a {@code }} that closes the enclosing block.
   */
  private void synchronize() {
    // depth counts the braces opened since the failure. For "x { y; } z;" the ";" inside the
    // braces is skipped and the scan stops just after the "}" that brings depth back to zero; a
    // ";" at depth zero is consumed, while a "}" at depth zero is left in place.
    int depth = 0;
    while (peek().kind() != TokenKind.END) {
      if (at("{")) {
        depth++;
      } else if (at("}")) {
        if (depth == 0) {
          return;
        }
        depth--;
        if (depth == 0) {
          pos++;
          return;
        }
      } else if (at(";") && depth == 0) {
        pos++;
        return;
      }
      pos++;
    }
  }
}
