/*
 * Builds one shared library index from the bot API table and the standard headers' prototype
 * table, and looks up summaries in language catalogues loaded per locale. The index is held by a
 * nested holder class, so both tables are read only on the first call to standard().
 */
package telretra.lang.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import telretra.common.terminal.ProgramCompiler;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.api.ApiFunctionInfo;
import telretra.lang.api.ApiFunctions;
import telretra.lang.libc.StandardHeaders;

/** The library indexes the game ships. */
public final class LibraryIndexes {

  /**
   * Keyed by the chosen locale's code, so each catalogue is loaded at most once and shared between
   * lookups.
   */
  private static final Map<String, Messages> MESSAGES = new ConcurrentHashMap<>();

  private LibraryIndexes() {}

  /**
   * The bot API ({@code doc.api.<name>}) and the C library of the standard headers
   * ({@code doc.libc.<name>}), with summaries from the bundled language catalogues.
   */
  public static LibraryIndex standard() {
    return Standard.INDEX;
  }

  private static final class Standard {
    /**
     * JVM class initialisation runs build() once, when standard() first touches this class.
     */
    static final LibraryIndex INDEX = build();

    private static LibraryIndex build() {
      List<LibraryFunction> functions = new ArrayList<>();
      // API functions go in first, so find() picks a bot function over a libc prototype with the
      // same name.
      for (ApiFunctionInfo info : ApiFunctions.ALL) {
        functions.add(new LibraryFunction(info.name(), StandardHeaders.BOT_HEADER,
            info.signature(), "doc.api." + info.name()));
      }
      for (StandardHeaders.Prototype prototype : StandardHeaders.PROTOTYPES) {
        functions.add(new LibraryFunction(prototype.name(), prototype.header(),
            prototype.signature(), "doc.libc." + prototype.name()));
      }
      return new LibraryIndex(functions, LibraryIndexes::summary);
    }
  }

  private static Optional<String> summary(String docKey, String locale) {
    TelretraLocale chosen = ProgramCompiler.localeOf(locale);
    // Keyed by the resolved code rather than the raw locale string, so any two strings that map to
    // the same locale share one catalogue.
    return MESSAGES.computeIfAbsent(chosen.code(),
        code -> Messages.of(ProgramCompiler.catalogues(), chosen)).format(new MessageKey(docKey));
  }
}
