package telretra.content.compile;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * What a compilation reports to GUIs and chat, and the rule a program's file names follow.
 * {@link telretra.common.terminal.ProgramCompiler} produces it.
 */
public interface ProgramCompilation {

  /**
   * One diagnostic: where it is (0-based line and column, 0 = no real location), how wide it is
   * (the columns a GUI should squiggle, 0 if it has no span), the short code, whether it blocks
   * compilation, and the rendered plain-text form.
   */
  public record Entry(
      String path,
      int line,
      int column,
      int length,
      String code,
      boolean error,
      String rendered) {}

  /**
   * The whole result of a compilation.
   *
   * @param sourceLines the source lines counted by a successful compilation, 0 otherwise.
   * @param usedFeatures the language constructs used, as sorted stable ids. Empty when the
   *     compilation did not succeed.
   */
  public record Report(
      boolean success, List<Entry> entries, int sourceLines, Set<String> usedFeatures) {

    /** Copies the entries and the features into unmodifiable collections. */
    public Report {
      // Both collections are copied; usedFeatures is also sorted.
      entries = List.copyOf(entries);
      // A TreeSet gives the sorted order the record promises.
      usedFeatures = Collections.unmodifiableSet(new TreeSet<>(usedFeatures));
    }

    /** A report with nothing measured. */
    public Report(boolean success, List<Entry> entries) {
      // Used for failed compilations: no line count and no features.
      this(success, entries, 0, Set.of());
    }

    /**
     * One rendered text per entry, in entry order. The list is unmodifiable and empty when there
     * are no entries.
     */
    public List<String> rendered() {
      return entries.stream().map(Entry::rendered).toList();
    }
  }

  /** The file-name rule: {@code [A-Za-z0-9_-]{1,32}\.[ch]}. */
  Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,32}\\.[ch]");

  /** The file-name rule: {@code [A-Za-z0-9_-]{1,32}\.[ch]}. */
  static boolean isValidPath(String path) {
    // matches() must cover the whole string, so "a.c.c" or a path with "/" is rejected.
    return FILE_NAME.matcher(path).matches();
  }
}
