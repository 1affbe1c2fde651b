package telretra.lang.edit;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import telretra.i18n.MessageCatalogue;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.api.ApiFunctionInfo;
import telretra.lang.api.ApiFunctions;
import telretra.lang.libc.StandardHeaders;

/** The library indexes the game ships. */
public final class LibraryIndexes {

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
    static final LibraryIndex INDEX = build();

    private static LibraryIndex build() {
      List<LibraryFunction> functions = new ArrayList<>();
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
    TelretraLocale wanted;
    try {
      wanted = new TelretraLocale(locale);
    } catch (IllegalArgumentException unsupported) {
      wanted = TelretraLocale.EN_US;
    }
    TelretraLocale chosen = wanted;
    return MESSAGES.computeIfAbsent(chosen.code(), code -> Messages.of(catalogues(chosen), chosen))
        .format(new MessageKey(docKey));
  }

  private static List<MessageCatalogue> catalogues(TelretraLocale locale) {
    List<MessageCatalogue> catalogues = new ArrayList<>();
    for (TelretraLocale each : List.of(locale, TelretraLocale.EN_US)) {
      try (InputStream in = LibraryIndexes.class.getResourceAsStream(
          "/assets/telretra/lang/" + each.code() + ".json")) {
        if (in != null) {
          catalogues.add(MessageCatalogue.parse(each,
              new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
      } catch (IOException ex) {
        throw new UncheckedIOException(ex);
      }
    }
    return catalogues;
  }
}
