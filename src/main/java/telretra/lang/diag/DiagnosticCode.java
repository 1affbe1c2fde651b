package telretra.lang.diag;

/**
 * The stable short code of a diagnostic, a lowercase dotted id. Its message is the catalogue key
 * {@code diag.<id>}; the codex links its pages by the id. Runtime fault codes share the namespace.
 *
 * @param id the code, for example {@code syntax.expected}
 */
public record DiagnosticCode(String id) {

  /** A character that starts no token. Argument {@code char}. */
  public static final DiagnosticCode LEX_BAD_CHAR = new DiagnosticCode("lex.bad_char");
  /** A string, character literal or comment left open. Argument {@code what}: {@code string},
   * {@code character} or {@code comment}. */
  public static final DiagnosticCode LEX_UNTERMINATED = new DiagnosticCode("lex.unterminated");
  /** A malformed number or character literal. Argument {@code text}. */
  public static final DiagnosticCode LEX_BAD_LITERAL = new DiagnosticCode("lex.bad_literal");

  /** An {@code #include} naming no known file. Argument {@code name}. */
  public static final DiagnosticCode PP_INCLUDE_NOT_FOUND =
      new DiagnosticCode("pp.include_not_found");
  /** Includes nested too deeply (or including themselves). Argument {@code name}. */
  public static final DiagnosticCode PP_INCLUDE_DEPTH = new DiagnosticCode("pp.include_depth");
  /** A directive that is malformed or not supported. Argument {@code name}. */
  public static final DiagnosticCode PP_BAD_DIRECTIVE = new DiagnosticCode("pp.bad_directive");
  /** An {@code #else} or {@code #endif} with no open conditional. Argument {@code name}. */
  public static final DiagnosticCode PP_UNMATCHED = new DiagnosticCode("pp.unmatched");
  /** A conditional left open at the end of a file. */
  public static final DiagnosticCode PP_UNTERMINATED = new DiagnosticCode("pp.unterminated");
  /** A function-like macro called with the wrong arguments. Arguments {@code name},
   * {@code expected}, {@code found}. */
  public static final DiagnosticCode PP_MACRO_ARGS = new DiagnosticCode("pp.macro_args");
  /** A macro defined again with another body. Argument {@code name}. */
  public static final DiagnosticCode PP_REDEFINED = new DiagnosticCode("pp.redefined");

  /** Something else stood where a token was expected. Arguments {@code expected} (a token, or
   * {@code declaration}, {@code type}, {@code name}, {@code expression}), {@code found} and
   * {@code end} (1 at the end of the input). */
  public static final DiagnosticCode SYNTAX_EXPECTED = new DiagnosticCode("syntax.expected");
  /** A construct of C outside the supported subset. Argument {@code name}. */
  public static final DiagnosticCode SYNTAX_UNSUPPORTED = new DiagnosticCode("syntax.unsupported");

  /** A name used but never declared. Argument {@code name}. */
  public static final DiagnosticCode NAME_UNDECLARED = new DiagnosticCode("name.undeclared");
  /** A name declared twice in one scope. Argument {@code name}. */
  public static final DiagnosticCode NAME_REDECLARED = new DiagnosticCode("name.redeclared");
  /** A call of something that is not a function. Argument {@code name}. */
  public static final DiagnosticCode NAME_NOT_FUNCTION = new DiagnosticCode("name.not_function");
  /** A function used as a value. Argument {@code name}. */
  public static final DiagnosticCode NAME_NOT_VARIABLE = new DiagnosticCode("name.not_variable");
  /** A function declared but never defined, yet called. Argument {@code name}. */
  public static final DiagnosticCode NAME_UNDEFINED = new DiagnosticCode("name.undefined");
  /** No {@code int main(void)}. */
  public static final DiagnosticCode MAIN_MISSING = new DiagnosticCode("main.missing");

  /** A value of one type where another was needed. Arguments {@code expected}, {@code found}. */
  public static final DiagnosticCode TYPE_MISMATCH = new DiagnosticCode("type.mismatch");
  /** An operator applied to an operand of a type it does not take. Arguments {@code operator},
   * {@code type}. */
  public static final DiagnosticCode TYPE_OPERAND = new DiagnosticCode("type.operand");
  /** An assignment, increment or address-of applied to something that is not a variable. */
  public static final DiagnosticCode TYPE_NOT_LVALUE = new DiagnosticCode("type.not_lvalue");
  /** A call with the wrong number of arguments. Arguments {@code name}, {@code expected},
   * {@code found}. */
  public static final DiagnosticCode TYPE_ARGUMENT_COUNT = new DiagnosticCode("type.argument_count");
  /** A {@code void} value used. */
  public static final DiagnosticCode TYPE_VOID_VALUE = new DiagnosticCode("type.void_value");
  /** An array size that is not a positive constant. */
  public static final DiagnosticCode TYPE_ARRAY_SIZE = new DiagnosticCode("type.array_size");
  /** A variable of type {@code void}, or an array of functions and the like. Argument
   * {@code type}. */
  public static final DiagnosticCode TYPE_INVALID = new DiagnosticCode("type.invalid");
  /** A {@code return} whose value does not fit the function. Argument {@code name}. */
  public static final DiagnosticCode TYPE_RETURN = new DiagnosticCode("type.return");
  /** An initializer that does not fit its variable. Argument {@code type}. */
  public static final DiagnosticCode TYPE_INITIALIZER = new DiagnosticCode("type.initializer");
  /** A value that must be known when compiling (case label, array size) and is not. */
  public static final DiagnosticCode TYPE_NOT_CONSTANT = new DiagnosticCode("type.not_constant");

  /** A {@code break} outside a loop or switch. */
  public static final DiagnosticCode STMT_BREAK = new DiagnosticCode("stmt.break_outside");
  /** A {@code continue} outside a loop. */
  public static final DiagnosticCode STMT_CONTINUE = new DiagnosticCode("stmt.continue_outside");
  /** A {@code case} or {@code default} outside a switch, or given twice. */
  public static final DiagnosticCode STMT_CASE = new DiagnosticCode("stmt.case");

  /** A construct, header or function the language profile locks. Arguments {@code kind}
   * ({@code construct}, {@code header} or {@code function}) and {@code name}. */
  public static final DiagnosticCode PROFILE_LOCKED = new DiagnosticCode("profile.locked");

  /** The compiler itself failed. Argument {@code detail}. */
  public static final DiagnosticCode INTERNAL = new DiagnosticCode("compiler.internal");

  /** The catalogue key of the message, {@code diag.<id>}. */
  public String messageKey() {
    // For example, syntax.expected gives diag.syntax.expected. Codes compare by id, as a record
    // does, so a second code built with the same id is equal to the constant.
    return "diag." + id;
  }
}
