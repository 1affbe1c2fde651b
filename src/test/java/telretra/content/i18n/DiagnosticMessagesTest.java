/*
 * Checks that diagnostics are turned into text from the per-locale JSON catalogues, which json()
 * reads and catalogue() parses. One test compiles a source with a missing semicolon and compares
 * the French rendering: location, message, source line, caret and code line. The other test goes
 * through every DiagnosticCode constant, checks that its key is in each locale's JSON, and
 * resolves it with made-up arguments to prove that no placeholder is left unfilled.
 */
package telretra.content.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import telretra.i18n.MessageCatalogue;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.compile.FrontEnd;
import telretra.lang.diag.DiagnosticCode;
import telretra.lang.diag.DiagnosticRenderer;
import telretra.lang.diag.MessageResolver;
import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceManager;

class DiagnosticMessagesTest {

  private static final TelretraLocale FR = new TelretraLocale("fr_fr");

  /**
   * Reads the locale's resource as UTF-8, using the path built from locale.code(). If the resource
   * is missing, getResourceAsStream returns null and readAllBytes throws a NullPointerException.
   */
  private static String json(TelretraLocale locale) throws IOException {
    try (InputStream in = DiagnosticMessagesTest.class.getResourceAsStream(
        "/assets/telretra/lang/" + locale.code() + ".json")) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static MessageCatalogue catalogue(TelretraLocale locale) throws IOException {
    return MessageCatalogue.parse(locale, json(locale));
  }

  @Test
  void slipRendersInThePlayersLanguage() throws IOException {
    // The English catalogue is passed next to the French one, with FR selected, yet the expected
    // rendering is entirely French.
    var messages = Messages.of(List.of(catalogue(TelretraLocale.EN_US), catalogue(FR)), FR);
    SourceManager sources = new SourceManager();
    // The semicolon after "return 0" is missing, so the parser stops at the closing brace, which
    // is character 27 of the line; that is the 1:27 in the expected text and the caret column.
    var result = FrontEnd.compile(sources, Map.of("main.c", "int main(void) { return 0 }"),
        "main.c", Profiles.SANDBOX);
    assertEquals("""
        main.c:1:27: erreur: il manque « ; » avant « } » [syntax.expected]
            1 | int main(void) { return 0 }
              |                           ^
        codex : syntax.expected""",
        new DiagnosticRenderer(sources, DiagnosticMessages.resolver(messages))
            .render(result.diagnostics().get(0)));
  }

  /** Every code has a message in both languages that formats with arguments of its kinds. */
  @Test
  void everyCodeHasItsMessages() throws IOException, IllegalAccessException {
    // Group 1 is the argument name and group 3 its kind, if one follows ", ". For example,
    // "{count, plural" gives count and plural, while "{name}" gives name with no kind.
    Pattern argument = Pattern.compile("\\{(\\w+)(, (plural|select))?");
    for (TelretraLocale locale : List.of(TelretraLocale.EN_US, FR)) {
      JsonObject patterns = JsonParser.parseString(json(locale)).getAsJsonObject();
      MessageResolver resolver = DiagnosticMessages.resolver(
          Messages.of(List.of(catalogue(locale)), locale));
      // getFields returns only public fields, and the cast assumes each of them is a
      // DiagnosticCode constant; get(null) works because they are static.
      for (Field field : DiagnosticCode.class.getFields()) {
        String key = ((DiagnosticCode) field.get(null)).messageKey();
        assertTrue(patterns.has(key), key + " in " + locale.code());
        String pattern = patterns.get(key).getAsString();
        Map<String, Object> arguments = new HashMap<>();
        Matcher matcher = argument.matcher(pattern);
        while (matcher.find()) {
          // A plural argument gets the number 2 and any other argument the string "x". putIfAbsent
          // keeps the first value when a name appears more than once in a pattern.
          arguments.putIfAbsent(matcher.group(1), "plural".equals(matcher.group(3)) ? 2 : "x");
        }
        String text = resolver.text(key, arguments);
        // Fails if the resolver returned the bare key or left any "{name," or "{name}" in the
        // text. (?s) lets the match span line breaks in multi-line messages.
        assertTrue(!text.equals(key) && !text.matches("(?s).*\\{\\w+[,}].*"), key + ": " + text);
      }
    }
  }
}
