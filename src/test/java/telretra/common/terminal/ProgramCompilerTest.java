/*
 * Compiles a C file that lacks a semicolon, in English and in French, and then a correct program
 * that uses the bot header. It checks how the error entry is located and rendered in each
 * language, that an unsupported locale falls back to the English one, and what a successful
 * compile reports: success, line count and the features it used.
 */
package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import telretra.content.compile.ProgramCompilation;

class ProgramCompilerTest {

  @Test
  void slipIsLocatedInThePlayersLanguageAndGoodProgramIsMeasured() {
    // The declaration int x = 5 has no semicolon, so the compiler reports it at the return that
    // follows.
    Map<String, String> slip = Map.of("main.c", "int main(void) {\n  int x = 5\n  return x;\n}\n");
    ProgramCompilation.Entry english =
        ProgramCompiler.compile(slip, "main.c", ProgramCompiler.localeOf("en_us")).entries().get(0);
    // The expected entry reuses the actual rendered text, so this equality checks only the file,
    // the three numbers, the syntax.expected key and the flag.
    assertEquals(new ProgramCompilation.Entry("main.c", 1, 10, 1, "syntax.expected", true,
        english.rendered()), english);
    assertTrue(english.rendered().contains("expected “;” before “return”"), english.rendered());
    // localeOf also accepts the name in upper case, FR_FR.
    ProgramCompilation.Report french = ProgramCompiler.compile(slip, "main.c", ProgramCompiler.localeOf("FR_FR"));
    assertTrue(french.entries().get(0).rendered().contains("il manque « ; » avant « return »"));
    // de_de maps to the same locale as en_us.
    assertEquals(ProgramCompiler.localeOf("en_us"), ProgramCompiler.localeOf("de_de"));

    ProgramCompilation.Report good = ProgramCompiler.compile(
        Map.of("main.c", "#include <telretra/bot.h>\nint main(void) {\n  bot_move_forward();\n  return 0;\n}\n"),
        "main.c", ProgramCompiler.localeOf("en_us"));
    assertTrue(good.success());
    // The good program has five lines of text; of what it uses, only return is counted as a
    // feature, not the include or the call.
    assertEquals(5, good.sourceLines());
    assertEquals(Set.of("return"), good.usedFeatures());
  }
}
