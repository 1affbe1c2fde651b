package telretra.lang.check;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jspecify.annotations.Nullable;

import telretra.lang.parse.Ast.BinaryOp;
import telretra.lang.source.Span;

/**
 * The checked, typed tree of a program, the input of code generation. Names are resolved to
 * {@link Symbol}s, every expression has its {@link Type}, and implicit conversions are explicit
 * nodes: array decay ({@link Decay}), integer and pointer conversions ({@link Convert}), and
 * indexing as {@code *(a + i)} ({@link Deref} of a {@link PointerOffset}). The arithmetic
 * operands of a {@link Binary} already have its type.
 *
 * <p>Lvalues (what can be assigned or have its address taken) are {@link Variable} and
 * {@link Deref}. A tree built from a program with errors may hold {@link Invalid} nodes; a
 * successful compilation holds none.
 */
public final class Checked {

  private Checked() {}

  /**
   * A whole program.
   *
   * @param globals the global variables, in declaration order
   * @param functions the defined functions, in definition order
   * @param externals the library and API functions the program calls, in order of first call
   * @param main the {@code main} function, null when there is none
   */
  public record Program(
      List<Global> globals, List<Function> functions, List<Symbol> externals,
      @Nullable Symbol main) {}

  /**
   * A global variable; without an initializer it is zero. Its initializer's values are
   * {@link Constant}s, or the address of a string literal or of a global: a {@link Decay} of a
   * {@link StringLit} or {@link Variable}, or an {@link AddressOf} a {@link Variable}.
   */
  public record Global(Symbol symbol, @Nullable Init init, Span span) {}

  /**
   * A defined function. Falling off the end of a non-void function returns 0.
   *
   * @param parameters its parameters, in order
   * @param locals every local variable declared in its body, in declaration order
   */
  public record Function(
      Symbol symbol, List<Symbol> parameters, List<Symbol> locals, Block body, Span span) {}

  /** An initializer. Elements left out of an array are zero. */
  public sealed interface Init permits Value, Elements, Text {}

  /** A scalar's value, already converted to the variable's type. */
  public record Value(Expr value) implements Init {}

  /** The elements of an array of {@code type}. */
  public record Elements(List<Init> elements, Type.Array type) implements Init {}

  /** A char array from a string literal: its bytes, then zeros up to the array's length. */
  public record Text(String value, Type.Array type) implements Init {
    /** The bytes, UTF-8, without the terminating zero. */
    public byte[] bytes() {
      return value.getBytes(StandardCharsets.UTF_8);
    }
  }

  // ---- statements

  /** A statement. */
  public sealed interface Stmt
      permits Block, Declare, Eval, If, While, DoWhile, For, Switch, Case, Default, Break,
          Continue, Return {
    Span span();
  }

  public record Block(List<Stmt> statements, Span span) implements Stmt {}

  /** A local variable comes into scope; with no initializer its value is undefined. */
  public record Declare(Symbol variable, @Nullable Init init, Span span) implements Stmt {}

  /** An expression evaluated for its effects; the value is dropped. */
  public record Eval(Expr expression, Span span) implements Stmt {}

  public record If(Expr condition, Stmt then, @Nullable Stmt otherwise, Span span)
      implements Stmt {}

  public record While(Expr condition, Stmt body, Span span) implements Stmt {}

  public record DoWhile(Stmt body, Expr condition, Span span) implements Stmt {}

  /** A for loop; a missing condition is true. */
  public record For(
      @Nullable Stmt init, @Nullable Expr condition, @Nullable Expr step, Stmt body, Span span)
      implements Stmt {}

  /**
   * A switch. Its {@link Case} and {@link Default} labels sit in the body (not inside nested
   * switches); {@code cases} lists their values in order.
   */
  public record Switch(Expr value, Stmt body, List<Long> cases, boolean hasDefault, Span span)
      implements Stmt {}

  public record Case(long value, Span span) implements Stmt {}

  public record Default(Span span) implements Stmt {}

  public record Break(Span span) implements Stmt {}

  public record Continue(Span span) implements Stmt {}

  /** A return; the value is already converted to the function's return type. */
  public record Return(@Nullable Expr value, Span span) implements Stmt {}

  // ---- expressions

  /** An expression with its type. Conditions test any scalar against zero. */
  public sealed interface Expr
      permits Constant, StringLit, Variable, Deref, AddressOf, Decay, Convert, Unary, Binary,
          PointerOffset, PointerDifference, Assign, CompoundAssign, IncDec, Conditional, Call,
          Invalid {
    Type type();

    Span span();
  }

  /** An integer constant, or the null pointer when its type is a pointer. */
  public record Constant(long value, Type type, Span span) implements Expr {}

  /** A string literal: a char array holding its UTF-8 bytes and a zero, in read-only data. */
  public record StringLit(String value, Type.Array type, Span span) implements Expr {
    /** The bytes, UTF-8, without the terminating zero. */
    public byte[] bytes() {
      return value.getBytes(StandardCharsets.UTF_8);
    }
  }

  /** A variable (global, local or parameter); an lvalue. */
  public record Variable(Symbol symbol, Type type, Span span) implements Expr {}

  /** What a pointer points to; an lvalue. */
  public record Deref(Expr pointer, Type type, Span span) implements Expr {}

  /** The address of an lvalue. */
  public record AddressOf(Expr lvalue, Type type, Span span) implements Expr {}

  /** An array (an lvalue or a string literal) turned into a pointer to its first element. */
  public record Decay(Expr array, Type.Pointer type, Span span) implements Expr {}

  /**
   * A conversion to {@code type}: integers are truncated or sign-extended, a conversion to bool
   * gives 1 for any non-zero value, pointers and integers convert as addresses, and a
   * conversion to void drops the value.
   */
  public record Convert(Expr operand, Type type, Span span) implements Expr {}

  /** The unary operators left after checking. */
  public enum UnaryOp {
    /** Arithmetic negation. */
    NEGATE,
    /** Bitwise complement. */
    COMPLEMENT,
    /** Logical not: 1 for zero, else 0; the result is int. */
    NOT
  }

  public record Unary(UnaryOp op, Expr operand, Type type, Span span) implements Expr {}

  /**
   * A binary operation. Arithmetic, bitwise and shift operators: both operands have
   * {@code type} (int or long). Comparisons: both operands have one common type (integer or
   * pointer), the result is int 0 or 1. {@code &&}, {@code ||}: short-circuit, operands any
   * scalar, result int. Comma: the right operand's value and type. Division by zero is a fault.
   */
  public record Binary(BinaryOp op, Expr left, Expr right, Type type, Span span)
      implements Expr {}

  /** {@code pointer + offset * sizeof(*pointer)}; offset is an integer, negated for minus. */
  public record PointerOffset(Expr pointer, Expr offset, Type type, Span span)
      implements Expr {}

  /** {@code (left - right) / sizeof(*left)} of two pointers of one type; the result is int. */
  public record PointerDifference(Expr left, Expr right, Type type, Span span)
      implements Expr {}

  /** {@code target = value}; the value is converted to the target's type and is the result. */
  public record Assign(Expr target, Expr value, Type type, Span span) implements Expr {}

  /**
   * {@code target op= value}, the target evaluated once. For a pointer target, op is ADD or SUB
   * and value an integer offset scaled as in {@link PointerOffset}. For an integer target the
   * operation runs in {@code operation} (the value already has that type) and the result is
   * converted back to the target's type, which is the expression's type.
   */
  public record CompoundAssign(
      BinaryOp op, Expr target, Expr value, Type operation, Type type, Span span)
      implements Expr {}

  /** {@code ++}/{@code --}, prefix or postfix; a pointer steps by its target's size. */
  public record IncDec(Expr target, boolean increment, boolean prefix, Type type, Span span)
      implements Expr {}

  /** {@code condition ? then : otherwise}; both branches have its type. */
  public record Conditional(Expr condition, Expr then, Expr otherwise, Type type, Span span)
      implements Expr {}

  /**
   * A call. The arguments are converted to the parameter types; the extra arguments of a
   * variadic function are promoted (bool and char to int).
   */
  public record Call(Symbol function, List<Expr> arguments, Type type, Span span)
      implements Expr {}

  /** What failed to check; only in programs with errors. */
  public record Invalid(Span span) implements Expr {
    @Override
    public Type type() {
      return Type.ERROR;
    }
  }
}
