package telretra.lang.parse;

import java.util.List;

import org.jspecify.annotations.Nullable;

import telretra.lang.source.Span;

/**
 * The syntax tree of a translation unit, as written: names are not resolved and types are not
 * checked (that is {@link telretra.lang.check.Checker}'s work). Every node carries its span.
 * Broken text still gives a tree: what could not be parsed is left out or becomes an
 * {@link Expr.Error}.
 */
public final class Ast {

  /**
   * Only a namespace for the node types; never instantiated.
   */
  private Ast() {}

  /** Any node. */
  public sealed interface Node
      permits Unit, Decl, Stmt, Expr, Init, TypeName, Name, Param, Variable {
    /**
     * Every node carries its span, including recovered nodes such as Error.
     */
    Span span();
  }

  /** A whole translation unit: the main file with its includes expanded. */
  public record Unit(List<Decl> declarations, Span span) implements Node {}

  /** A name as written, with its span. */
  public record Name(String text, Span span) implements Node {}

  /** The base types. */
  public enum Base { VOID, BOOL, CHAR, INT, LONG }

  /**
   * A type as written: {@code const char *name[4]} is base CHAR, const, one pointer, dimensions
   * [4]. Dimensions go outermost first; a null dimension is {@code []}.
   */
  public record TypeName(
      Base base, boolean isConst, int pointers, List<@Nullable Expr> dimensions, Span span)
      implements Node {}

  /** A function parameter; the name may be left out in a prototype. */
  public record Param(TypeName type, @Nullable Name name, Span span) implements Node {}

  /** A top-level declaration. */
  public sealed interface Decl extends Node permits Function, Declaration {}

  /**
   * A function prototype or definition.
   *
   * @param variadic whether the parameters end with {@code ...}
   * @param body the body, null for a prototype
   */
  public record Function(
      TypeName returnType, Name name, List<Param> params, boolean variadic, @Nullable Block body,
      Span span) implements Decl {}

  /** One declared variable: {@code int a[3] = {1, 2, 3}}. */
  public record Variable(TypeName type, Name name, @Nullable Init init, Span span)
      implements Node {}

  /** A declaration statement of one or more variables, global or local. */
  public record Declaration(List<Variable> variables, Span span) implements Decl, Stmt {}

  /** An initializer. */
  public sealed interface Init extends Node permits ExprInit, ListInit {}

  /** {@code = value}. */
  public record ExprInit(Expr value, Span span) implements Init {}

  /** {@code = {a, b, c}}. */
  public record ListInit(List<Init> elements, Span span) implements Init {}

  /** A statement. */
  public sealed interface Stmt extends Node
      permits Block, Declaration, ExprStmt, Empty, If, While, DoWhile, For, Switch, Case,
          Default, Break, Continue, Return {}

  /**
   * Statements in source order. This may hold declarations and case and default labels as well as
   * ordinary statements.
   */
  public record Block(List<Stmt> statements, Span span) implements Stmt {}

  public record ExprStmt(Expr expression, Span span) implements Stmt {}

  /** A lone {@code ;}. */
  public record Empty(Span span) implements Stmt {}

  /**
   * otherwise is null when there is no else.
   */
  public record If(Expr condition, Stmt then, @Nullable Stmt otherwise, Span span)
      implements Stmt {}

  public record While(Expr condition, Stmt body, Span span) implements Stmt {}

  /**
   * The body comes first, as in the source, since it runs before the condition is tested.
   */
  public record DoWhile(Stmt body, Expr condition, Span span) implements Stmt {}

  /** {@code for (init; condition; step) body}; init is a declaration or expression statement. */
  public record For(
      @Nullable Stmt init, @Nullable Expr condition, @Nullable Expr step, Stmt body, Span span)
      implements Stmt {}

  /**
   * Case and Default labels are statements of the body, not children of the switch, so
   * fall-through follows the body's list order.
   */
  public record Switch(Expr value, Stmt body, Span span) implements Stmt {}

  /** {@code case value:} as a label inside a switch's body. */
  public record Case(Expr value, Span span) implements Stmt {}

  /** {@code default:} as a label inside a switch's body. */
  public record Default(Span span) implements Stmt {}

  public record Break(Span span) implements Stmt {}

  public record Continue(Span span) implements Stmt {}

  /**
   * value is null for a bare return.
   */
  public record Return(@Nullable Expr value, Span span) implements Stmt {}

  /** An expression. */
  public sealed interface Expr extends Node
      permits Literal, StringLiteral, Identifier, Unary, Binary, Assign, Conditional, Call, Index,
          Cast, SizeofType, SizeofExpr, Error {}

  /** The kinds of literal that denote a number. */
  public enum LiteralKind { INT, LONG, CHAR, BOOL }

  /** A number, character, {@code true} or {@code false}, with its value. */
  public record Literal(LiteralKind kind, long value, Span span) implements Expr {}

  /** A string literal (adjacent ones joined), decoded, without its terminating zero. */
  public record StringLiteral(String value, Span span) implements Expr {}

  /**
   * The name as written; it is not resolved to a declaration.
   */
  public record Identifier(String name, Span span) implements Expr {}

  public enum UnaryOp {
    NEGATE("-"), PLUS("+"), NOT("!"), COMPLEMENT("~"), DEREFERENCE("*"), ADDRESS("&"),
    /**
     * Prefix and postfix share a symbol, and DEREFERENCE and ADDRESS share theirs with MUL and
     * BIT_AND. Only the constant tells them apart.
     */
    PRE_INCREMENT("++"), PRE_DECREMENT("--"), POST_INCREMENT("++"), POST_DECREMENT("--");

    private final String symbol;

    UnaryOp(String symbol) {
      this.symbol = symbol;
    }

    /** How it is written. */
    public String symbol() {
      return symbol;
    }
  }

  public record Unary(UnaryOp op, Expr operand, Span span) implements Expr {}

  public enum BinaryOp {
    /**
     * Listed in C precedence order, tightest first, down to COMMA.
     */
    MUL("*"), DIV("/"), MOD("%"), ADD("+"), SUB("-"), SHL("<<"), SHR(">>"),
    LT("<"), GT(">"), LE("<="), GE(">="), EQ("=="), NE("!="),
    BIT_AND("&"), BIT_XOR("^"), BIT_OR("|"), AND("&&"), OR("||"), COMMA(",");

    private final String symbol;

    BinaryOp(String symbol) {
      this.symbol = symbol;
    }

    /** How it is written. */
    public String symbol() {
      return symbol;
    }
  }

  /**
   * AND, OR and COMMA are binary nodes too, so their left-to-right evaluation rests on whoever
   * walks the tree.
   */
  public record Binary(BinaryOp op, Expr left, Expr right, Span span) implements Expr {}

  /** {@code target = value}, or {@code target op= value} when op is set. */
  public record Assign(@Nullable BinaryOp op, Expr target, Expr value, Span span)
      implements Expr {}

  public record Conditional(Expr condition, Expr then, Expr otherwise, Span span)
      implements Expr {}

  /**
   * The callee is a Name, not an expression, so only direct calls by name appear in the tree.
   */
  public record Call(Name callee, List<Expr> arguments, Span span) implements Expr {}

  /**
   * Nested indexing nests nodes: a[i][j] is Index(Index(a, i), j).
   */
  public record Index(Expr array, Expr index, Span span) implements Expr {}

  public record Cast(TypeName type, Expr operand, Span span) implements Expr {}

  /**
   * sizeof(int) names a type and sizeof x an expression, hence two nodes.
   */
  public record SizeofType(TypeName type, Span span) implements Expr {}

  public record SizeofExpr(Expr operand, Span span) implements Expr {}

  /** Where an expression could not be parsed; it has already been reported. */
  public record Error(Span span) implements Expr {}
}
