package telretra.content.i18n;

import java.util.LinkedHashMap;
import java.util.Map;

import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.lang.diag.MessageResolver;

/** Answers the compiler's message lookups from the translation catalogues. */
public final class DiagnosticMessages {

  private DiagnosticMessages() {}

  /**
   * The resolver reading {@code messages}: numbers stay numbers for ICU's plural and number
   * formats, any other argument is given as its text. A key no catalogue holds answers itself.
   */
  public static MessageResolver resolver(Messages messages) {
    return (key, arguments) -> {
      Map<String, Object> shaped = new LinkedHashMap<>();
      // Numbers pass through untouched so ICU plural and number formats can act on them; anything
      // else becomes its String.valueOf text.
      arguments.forEach((name, value) ->
          shaped.put(name, value instanceof Number ? value : String.valueOf(value)));
      // A missing translation shows the raw key instead of failing the diagnostic.
      return messages.format(new MessageKey(key), shaped).orElse(key);
    };
  }
}
