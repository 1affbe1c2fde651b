package telretra.common.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import telretra.common.content.BuiltinContent;
import telretra.content.compile.ProgramCompilation;
import telretra.content.exec.ProgramLoader;
import telretra.content.i18n.DiagnosticMessages;
import telretra.i18n.MessageCatalogue;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.compile.CompilationResult;
import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticRenderer;
import telretra.lang.diag.MessageResolver;
import telretra.lang.profile.ConstructIds;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;

/**
 * Compiles the files of a program and reports diagnostics in a shape GUIs can consume directly:
 * 0-based line and column, the short code, and a fully rendered plain-text form.
 */
public final class ProgramCompiler implements ProgramCompilation {

  /** Both catalogues, loaded once and shared by every messages bundle. */
  private static final List<MessageCatalogue> CATALOGUES =
      List.of(load(TelretraLocale.EN_US), load(new TelretraLocale("fr_fr")));

  /** At most this many entries are reported. */
  public static final int MAX_ENTRIES = 50;

  /**
   * Holds static helpers only; it is never instantiated.
   */
  private ProgramCompiler() {}

  /** The file-name rule: {@code [A-Za-z0-9_-]{1,32}\.[ch]}. */
  public static boolean isValidPath(String path) {
    return ProgramCompilation.isValidPath(path);
  }

  /**
   * Parses the catalogue from the jar's own resources. Fails FAST on a missing file: a broken seam
   * must never masquerade as an untranslated message.
   */
  private static MessageCatalogue load(TelretraLocale locale) {
    String name = "/assets/telretra/lang/" + locale.code() + ".json";
    try (InputStream in = ProgramCompiler.class.getResourceAsStream(name)) {
      if (in == null) {
        throw new IllegalStateException("Missing language catalogue " + name);
      }
      return MessageCatalogue.parse(locale, new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /** The bundled catalogues (EN first). */
  public static List<MessageCatalogue> catalogues() {
    return CATALOGUES;
  }

  /**
   * The translation bundle for {@code locale}: the built-in content's messages when its root is
   * present, else the bundled catalogues.
   */
  public static Messages messages(TelretraLocale locale) {
    return BuiltinContent.root()
        .isPresent()
            ? BuiltinContent.messages(locale)
            : Messages.of(CATALOGUES, locale);
  }

  /** The resolver shaping catalogue arguments for {@code locale}. */
  public static MessageResolver resolver(TelretraLocale locale) {
    return DiagnosticMessages.resolver(messages(locale));
  }

  /** Maps a Minecraft language code (e.g. {@code fr_fr}) onto a supported TELRETRA locale, else en_us. */
  public static TelretraLocale localeOf(String minecraftLanguage) {
    try {
      // An unsupported code throws in TelretraLocale and falls back to en_us.
      return new TelretraLocale(minecraftLanguage.toLowerCase(Locale.ROOT));
    } catch (IllegalArgumentException ignored) {
      return TelretraLocale.EN_US;
    }
  }

  /**
   * Compiles {@code files} (path → text content) with {@code main} as the entry file, in
   * {@code locale}, and converts the diagnostics to GUI-shaped entries.
   */
  public static Report compile(Map<String, String> files, String main, TelretraLocale locale) {
    return compile(files, main, locale, Profiles.SANDBOX);
  }

  /**
   * Compiles {@code files} against the given {@code profile}. A main file not yet present in
   * {@code files} still compiles: it analyzes as blank.
   */
  public static Report compile(
      Map<String, String> files, String main, TelretraLocale locale, LanguageProfile profile) {
    // A copy in insertion order; the caller's map is left untouched.
    Map<String, String> workspace = new LinkedHashMap<>(files);
    // putIfAbsent leaves an existing main file as it is.
    workspace.putIfAbsent(main, "");
    ProgramLoader.Compiled compiled = ProgramLoader.compile(workspace, main, profile);
    var sources = compiled.sources();
    var result = compiled.result();
    var diagnostics =
        switch (result) {
          case CompilationResult.Success success -> success.diagnostics();
          case CompilationResult.Failure failure -> failure.diagnostics();
          case CompilationResult.InternalError error -> error.diagnostics();
        };
    var renderer = new DiagnosticRenderer(sources, resolver(locale));
    List<Entry> entries = new ArrayList<>();
    for (Diagnostic diagnostic : diagnostics) {
      // Stops at 50 entries; any later diagnostics are dropped, whatever their severity.
      if (entries.size() == MAX_ENTRIES) {
        break;
      }
      String path;
      int line = 0;
      int column = 0;
      int length = 0;
      if (diagnostic.span().isNone()) {
        // A diagnostic without a span keeps path "" and zeros for line, column and length.
        path = "";
      } else {
        SourceFile file = sources.fileOf(diagnostic.span());
        path = file.path();
        int start = diagnostic.span().start();
        int startLine = file.lineMap().lineOf(start);
        // The line map is 1-based; the report is 0-based.
        line = startLine - 1;
        column = file.lineMap().columnOf(start) - 1;
        // The squiggle is clipped to the end of the line it starts on.
        length =
            Math.max(
                0,
                Math.min(diagnostic.span().end(), file.lineMap().lineEnd(startLine)) - start);
      }
      entries.add(
          new Entry(path, line, column, length, diagnostic.code().id(), diagnostic.isError(),
              renderer.render(diagnostic)));
    }
    if (result instanceof CompilationResult.Success success) {
      // The sum of the per-file source line counts.
      int lines = success.sourceLines().values().stream().mapToInt(Integer::intValue).sum();
      var features = ConstructIds.of(success);
      return new Report(true, entries, lines, features);
    }
    return new Report(false, entries);
  }
}
