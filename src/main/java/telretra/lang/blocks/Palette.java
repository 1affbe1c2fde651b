package telretra.lang.blocks;

import java.util.ArrayList;
import java.util.List;

import telretra.lang.edit.CompletionItem;
import telretra.lang.edit.CompletionList;
import telretra.lang.edit.LibraryFunction;
import telretra.lang.edit.LibraryIndex;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.profile.LanguageProfile;

/** The catalogue of blocks that can be placed, by category. */
public final class Palette {

  /**
   * Keys under this prefix begin with ui.telretra, so MessageKey.isVanilla takes them as vanilla
   * strings.
   */
  private static final String PATTERN = "ui.telretra.blocks.pattern.";

  private final List<PaletteEntry> entries;

  private Palette(List<PaletteEntry> entries) {
    this.entries = List.copyOf(entries);
  }

  /**
   * The fixed blocks of the language, the bot API ({@link PaletteCategory#AUTOMATON}) and the C
   * library ({@link PaletteCategory#LIBRARY}) of {@code library}.
   */
  public static Palette standard(LibraryIndex library) {
    List<PaletteEntry> entries = new ArrayList<>();
    for (LibraryFunction function : library.functions()) {
      // Functions of the bot header go under AUTOMATON, the rest under LIBRARY; each gets its own
      // key, PATTERN + "call." + its name.
      entries.add(new PaletteEntry(function.header().equals(StandardHeaders.BOT_HEADER)
          ? PaletteCategory.AUTOMATON : PaletteCategory.LIBRARY, PATTERN + "call." + function.name(),
          call(function.name(), function.signature(), true), true));
    }
    // The order of these adds is the order entries() returns them in.
    control(entries, "if", "if (condition) {\n}");
    control(entries, "if_else", "if (condition) {\n} else {\n}");
    control(entries, "while", "while (condition) {\n}");
    control(entries, "do_while", "do {\n} while (condition);");
    control(entries, "for", "for (int i = 0; i < 10; i++) {\n}");
    control(entries, "switch", "switch (value) {\ncase 0:\n    break;\ndefault:\n    break;\n}");
    control(entries, "break", "break;");
    control(entries, "continue", "continue;");
    control(entries, "return", "return 0;");
    entries.add(new PaletteEntry(PaletteCategory.VARIABLES, PATTERN + "declare", "int value = 0;",
        true));
    entries.add(new PaletteEntry(PaletteCategory.VARIABLES, PATTERN + "assign", "value = 0;",
        true));
    entries.add(new PaletteEntry(PaletteCategory.VARIABLES, PATTERN + "increment", "value++;",
        true));
    for (String[] operator : new String[][] {{"add", "a + b"}, {"subtract", "a - b"},
        {"multiply", "a * b"}, {"divide", "a / b"}, {"remainder", "a % b"},
        {"equal", "a == b"}, {"not_equal", "a != b"}, {"less", "a < b"}, {"greater", "a > b"},
        {"and", "a && b"}, {"or", "a || b"}, {"not", "!a"}}) {
      // The last argument is false only for the operators and, in live, the program's variables.
      entries.add(new PaletteEntry(PaletteCategory.OPERATORS, PATTERN + operator[0], operator[1],
          false));
    }
    entries.add(new PaletteEntry(PaletteCategory.FUNCTIONS, PATTERN + "function",
        "void name(void) {\n}", true));
    return new Palette(entries);
  }

  private static void control(List<PaletteEntry> entries, String name, String code) {
    entries.add(new PaletteEntry(PaletteCategory.CONTROL, PATTERN + name, code, true));
  }

  /**
   * The program's own names completion offers: its variables as values and its functions as
   * calls; names the profile locks are left out.
   */
  public static List<PaletteEntry> live(CompletionList completions, LanguageProfile profile) {
    List<PaletteEntry> entries = new ArrayList<>();
    for (CompletionItem item : completions.items()) {
      if (item.kind() == CompletionItem.Kind.VARIABLE) {
        entries.add(new PaletteEntry(PaletteCategory.VARIABLES, PATTERN + "variable",
            item.label(), false));
      } else if (item.kind() == CompletionItem.Kind.FUNCTION && item.documentation().isEmpty()
          && profile.allowsFunction(item.label()) && !item.label().equals("main")) {
        // Unlike the standard calls, every live call shares this one key.
        entries.add(new PaletteEntry(PaletteCategory.FUNCTIONS, PATTERN + "call",
            call(item.label(), item.detail(), true), true));
      }
    }
    return entries;
  }

  /** Every entry, by category in palette order. */
  public List<PaletteEntry> entries() {
    return entries;
  }

  /** The entries of {@code category}. */
  public List<PaletteEntry> entries(PaletteCategory category) {
    return entries.stream().filter(entry -> entry.category() == category).toList();
  }

  /**
   * A ready call of {@code name} with its parameters' names as arguments:
   * {@code bot_store(item, count);} for {@code int bot_store(const char *item, int count)}.
   *
   * @param statement whether to end it with {@code ;}
   */
  public static String call(String name, String signature, boolean statement) {
    int open = signature.indexOf('(');
    int close = signature.lastIndexOf(')');
    List<String> arguments = new ArrayList<>();
    // Parameters sit between the first ( and the last ); without both the call gets no arguments.
    if (open >= 0 && close > open) {
      for (String parameter : signature.substring(open + 1, close).split(",")) {
        String written = parameter.strip();
        // void and ... stand for no argument: int f(void) gives f().
        if (written.isEmpty() || written.equals("void") || written.equals("...")) {
          continue;
        }
        int start = written.length();
        // The argument is the trailing run of letters, digits and underscores: const char *text
        // gives text.
        while (start > 0 && (Character.isLetterOrDigit(written.charAt(start - 1))
            || written.charAt(start - 1) == '_')) {
          start--;
        }
        arguments.add(written.substring(start));
      }
    }
    return name + "(" + String.join(", ", arguments) + ")" + (statement ? ";" : "");
  }
}
