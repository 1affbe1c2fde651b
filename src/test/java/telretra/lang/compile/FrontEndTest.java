/*
 * Checks what the front end accepts and refuses: language profiles that lock headers, constructs
 * and functions; workspace includes; the diagnostic code for each C error; and recovery from
 * broken text. Every case compiles main.c as the entry file from a map of workspace files and
 * looks at the result type, the diagnostic codes in order, or their arguments.
 */
package telretra.lang.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import telretra.lang.diag.Diagnostic;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceManager;

class FrontEndTest {

  private static CompilationResult compile(Map<String, String> files, LanguageProfile profile) {
    return FrontEnd.compile(new SourceManager(), files, "main.c", profile);
  }

  /**
   * Keeps only each diagnostic's code id, in reported order, so tests can compare whole lists.
   */
  private static List<String> codes(CompilationResult result) {
    return result.diagnostics().stream().map(d -> d.code().id()).toList();
  }

  @Test
  void profileLocksConstructsHeadersAndFunctions() {
    // The profile allows the return and string constructs, only the telretra/bot.h header, and
    // only bot_say among functions.
    var profile = new LanguageProfile("basics", Set.of("return", "string"),
        Set.of("telretra/bot.h"), Set.of("bot_say"));
    assertInstanceOf(CompilationResult.Success.class,
        compile(Map.of("main.c", "#include <telretra/bot.h>\nint main(void) { bot_say(\"hi\");"
            + " return 0; }"), profile));
    var refused = compile(Map.of("main.c", """
        #include <telretra/bot.h>
        #include <stdio.h>
        int main(void) {
          while (bot_move_forward()) { }
          return 0;
        }
        """), profile);
    assertInstanceOf(CompilationResult.Failure.class, refused);
    // Each refusal is its own diagnostic, in source order, and its arguments give the kind of
    // thing locked and its name.
    assertEquals(List.of(Map.of("kind", "header", "name", "stdio.h"),
            Map.of("kind", "construct", "name", "while"),
            Map.of("kind", "function", "name", "bot_move_forward")),
        refused.diagnostics().stream().map(Diagnostic::arguments).toList());
  }

  @Test
  void includesResolveFromTheWorkspaceOnce() {
    var files = Map.of(
        "main.c", "#include \"util.h\"\n#include \"util.h\"\nint main(void) { return TWICE(2); }",
        "util.h", "#pragma once\n#define TWICE(x) ((x) * 2)\nint twice(int x);\n",
        "other.c", "syntax error here");
    var success = assertInstanceOf(CompilationResult.Success.class,
        compile(files, Profiles.SANDBOX));
    // Both files count three lines. util.h appears once despite the double include.
    assertEquals(Map.of("main.c", 3, "util.h", 3), success.sourceLines());
    assertTrue(success.constructs().containsAll(Set.of("define", "include_local")));

    var missing = compile(Map.of("main.c", "#include \"nope.h\"\n#include <nope.h>\n"
        + "int main(void) { return 0; }"), Profiles.SANDBOX);
    // A missing quoted include and a missing angled include each give the same code, so both lines
    // report.
    assertEquals(List.of("pp.include_not_found", "pp.include_not_found"), codes(missing));
  }

  /**
   * Each row is a program and the single diagnostic code it must produce. In the #ifndef row, ON
   * is defined, so the broken line is skipped and only the else branch reports. In the #undef row,
   * F is no longer a macro, so its use is an undeclared name.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
    "int main(void) { return y; }|name.undeclared",
    "int main(void) { int a; int a; return 0; }|name.redeclared",
    "int main(void) { 3 = 4; return 0; }|type.not_lvalue",
    "int main(void) { char *p = 5; return 0; }|type.mismatch",
    "int main(void) { break; }|stmt.break_outside",
    "int f(int a) { return a; } int main(void) { return f(1, 2); }|type.argument_count",
    "int f(int a); int main(void) { return f(1); }|name.undefined",
    "void f(void) { } int main(void) { return f(); }|type.void_value",
    "int main(void) { int a[0]; return 0; }|type.array_size",
    "int main(void) { switch (1) { case 1: case 1: break; } return 0; }|stmt.case",
    "int helper(void) { return 0; }|main.missing",
    "void main(int argc) { }|main.missing",
    "int main(void) { float f; return 0; }|syntax.unsupported",
    "#endif\\nint main(void) { return 0; }|pp.unmatched",
    "#ifdef X\\nint main(void) { return 0; }|pp.unterminated",
    "#if X\\n#endif\\nint main(void) { return 0; }|pp.bad_directive",
    "#define F(a) a\\n#undef F\\nint main(void) { return F(1); }|name.undeclared",
    "#define ON\\n#ifndef ON\\nint x = ;\\n#else\\nint main(void) { return y; }\\n#endif|name.undeclared",
    "int f(void) { return 1; } int g = f(); int main(void) { return g; }|type.not_constant",
  })
  void refusesWhatCDoes(String text, String code) {
    // A written \n stands for a line break, which the CSV source cannot hold.
    String lines = text.replace("\\n", "\n");
    // The assertion demands exactly one diagnostic, so a cascade of follow-on errors fails the
    // row.
    assertEquals(List.of(code), codes(compile(Map.of("main.c", lines), Profiles.SANDBOX)));
  }

  @Test
  void brokenTextRecoversAtEachStatement() {
    var result = compile(Map.of("main.c", """
        int main(void) {
          int a = ;
          a = 1 +;
          return a;
        }
        int g = 0;
        char c = '\\x123456789';
        """), Profiles.SANDBOX);
    // Each broken statement yields one syntax.expected and parsing resumes. return a, the closing
    // brace and int g = 0 add nothing, and the oversized character escape yields lex.bad_literal.
    assertEquals(List.of("syntax.expected", "syntax.expected", "lex.bad_literal"), codes(result));
  }
}
