package telretra.lang.profile;

import java.util.Set;

import telretra.lang.compile.CompilationResult;

/**
 * The stable ids of the language constructs a profile can lock and a program is measured by.
 * Content packs name them (mission objectives, skill-tree unlocks), so they never change.
 */
public final class ConstructIds {

  public static final String IF = "if";
  public static final String ELSE = "else";
  public static final String SWITCH = "switch";
  public static final String WHILE = "while";
  public static final String DO_WHILE = "do_while";
  public static final String FOR = "for";
  public static final String BREAK = "break";
  public static final String CONTINUE = "continue";
  public static final String RETURN = "return";
  /** A function of the player's own, other than {@code main}. */
  public static final String FUNCTION = "function";
  /** A global variable. */
  public static final String GLOBAL = "global";
  public static final String ARRAY = "array";
  public static final String POINTER = "pointer";
  /** A string literal. */
  public static final String STRING = "string";
  /** The {@code char} type or a character literal. */
  public static final String CHAR = "char";
  /** A {@code #define}. */
  public static final String DEFINE = "define";
  /** An {@code #include "file"} of the player's own files. */
  public static final String INCLUDE_LOCAL = "include_local";
  /** {@code ?:}. */
  public static final String TERNARY = "ternary";
  /** {@code ++} and {@code --}. */
  public static final String INCREMENT = "increment";
  /** {@code +=} and the other compound assignments. */
  public static final String COMPOUND_ASSIGN = "compound_assign";
  /** {@code &&}, {@code ||} and {@code !}. */
  public static final String LOGICAL = "logical";
  /** {@code &}, {@code |}, {@code ^}, {@code ~}, {@code <<} and {@code >>}. */
  public static final String BITWISE = "bitwise";
  public static final String CAST = "cast";
  public static final String SIZEOF = "sizeof";
  public static final String CONST = "const";

  /** Every id. */
  public static final Set<String> ALL = Set.of(IF, ELSE, SWITCH, WHILE, DO_WHILE, FOR, BREAK,
      CONTINUE, RETURN, FUNCTION, GLOBAL, ARRAY, POINTER, STRING, CHAR, DEFINE, INCLUDE_LOCAL,
      TERNARY, INCREMENT, COMPOUND_ASSIGN, LOGICAL, BITWISE, CAST, SIZEOF, CONST);

  private ConstructIds() {}

  /** The constructs a successful compilation used, in the player's files only. */
  public static Set<String> of(CompilationResult.Success success) {
    return success.constructs();
  }
}
