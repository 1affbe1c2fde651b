package telretra.lang.libc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import telretra.lang.api.ApiFunctionInfo;
import telretra.lang.api.ApiFunctions;
import telretra.lang.preprocess.IncludeResolver;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;

/**
 * The standard headers, {@code <stdio.h>}, {@code <string.h>}, {@code <stdlib.h>},
 * {@code <stdbool.h>} and {@code <telretra/bot.h>}, written from one table of prototypes. The
 * functions they declare are run natively by the VM. Streams are plain numbers in this C:
 * {@code stdin} 0, {@code stdout} 1, {@code stderr} 2.
 */
public final class StandardHeaders implements IncludeResolver {

  /**
   * A C library function.
   *
   * @param header the header declaring it, {@code stdio.h}
   * @param name its name
   * @param signature its C prototype without the {@code ;}
   */
  public record Prototype(String header, String name, String signature) {}

  /** Every C library function, by header. */
  public static final List<Prototype> PROTOTYPES = List.of(
      new Prototype("stdio.h", "printf", "int printf(const char *format, ...)"),
      new Prototype("stdio.h", "fprintf", "int fprintf(int stream, const char *format, ...)"),
      new Prototype("stdio.h", "putchar", "int putchar(int c)"),
      new Prototype("stdio.h", "puts", "int puts(const char *text)"),
      new Prototype("stdio.h", "getchar", "int getchar(void)"),
      new Prototype("stdio.h", "fgets", "char *fgets(char *text, int size, int stream)"),
      new Prototype("stdio.h", "scanf", "int scanf(const char *format, ...)"),
      new Prototype("string.h", "strlen", "int strlen(const char *text)"),
      new Prototype("string.h", "strcmp", "int strcmp(const char *a, const char *b)"),
      new Prototype("string.h", "strcpy", "char *strcpy(char *to, const char *from)"),
      new Prototype("string.h", "strncpy",
          "char *strncpy(char *to, const char *from, int count)"),
      new Prototype("string.h", "strcat", "char *strcat(char *to, const char *from)"),
      new Prototype("string.h", "memset", "void *memset(void *to, int value, int count)"),
      new Prototype("stdlib.h", "rand", "int rand(void)"),
      new Prototype("stdlib.h", "srand", "void srand(int seed)"),
      new Prototype("stdlib.h", "abs", "int abs(int value)"),
      new Prototype("stdlib.h", "atoi", "int atoi(const char *text)"),
      new Prototype("stdlib.h", "exit", "void exit(int status)"));

  /** The header of the bot API. */
  public static final String BOT_HEADER = "telretra/bot.h";

  /** The macros of each header, as {@code #define} lines. */
  private static final Map<String, List<String>> DEFINES = Map.of(
      "stdio.h", List.of("#define EOF (-1)", "#define NULL 0", "#define stdin 0",
          "#define stdout 1", "#define stderr 2"),
      "string.h", List.of("#define NULL 0"),
      "stdlib.h", List.of("#define NULL 0", "#define RAND_MAX 32767",
          "#define EXIT_SUCCESS 0", "#define EXIT_FAILURE 1"),
      "stdbool.h", List.of("#define __bool_true_false_are_defined 1"),
      BOT_HEADER, List.of());

  /** Every header's text, by name. */
  public static final Map<String, String> TEXTS = texts();

  private final SourceManager sources;

  /** Serves the standard headers, registering them into {@code sources} when included. */
  public StandardHeaders(SourceManager sources) {
    this.sources = sources;
  }

  /**
   * The standard headers plus {@code workspace}: a quoted include looks in the workspace first,
   * then among the standard headers; an angled one only among the standard headers.
   */
  public static IncludeResolver withWorkspace(SourceManager sources, IncludeResolver workspace) {
    StandardHeaders standard = new StandardHeaders(sources);
    // An angled include never looks in the workspace. For a quoted include, a workspace file named
    // like a standard header, such as stdio.h, shadows the standard one.
    return (name, angled) -> angled ? standard.resolve(name, true)
        : workspace.resolve(name, false).or(() -> standard.resolve(name, false));
  }

  @Override
  public Optional<SourceFile> resolve(String name, boolean angled) {
    String text = TEXTS.get(name);
    // An unknown name gives empty, so the caller can fall through to another resolver. A known
    // name is added to sources on every resolve.
    return text == null ? Optional.empty() : Optional.of(sources.add(name, text, true));
  }

  private static Map<String, String> texts() {
    Map<String, String> texts = new LinkedHashMap<>();
    // Every header here must have a DEFINES entry, or get returns null and forEach throws. A
    // prototype whose header is not listed gets no text.
    for (String header : List.of("stdio.h", "string.h", "stdlib.h", "stdbool.h", BOT_HEADER)) {
      StringBuilder text = new StringBuilder("#pragma once\n");
      DEFINES.get(header).forEach(line -> text.append(line).append('\n'));
      for (Prototype prototype : PROTOTYPES) {
        if (prototype.header().equals(header)) {
          // Signatures carry no semicolon, so one is added here, e.g. "int abs(int value);".
          text.append(prototype.signature()).append(";\n");
        }
      }
      if (header.equals(BOT_HEADER)) {
        // Only the bot header gets the API prototypes; its DEFINES entry is empty.
        for (ApiFunctionInfo function : ApiFunctions.ALL) {
          text.append(function.signature()).append(";\n");
        }
      }
      texts.put(header, text.toString());
    }
    // Map.copyOf drops the insertion order, so TEXTS has no defined iteration order.
    return Map.copyOf(texts);
  }
}
