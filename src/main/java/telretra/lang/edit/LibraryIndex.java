package telretra.lang.edit;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

/** The library functions a program may call, with the summaries their doc keys name. */
public final class LibraryIndex {

  private final List<LibraryFunction> functions;
  private final BiFunction<String, String, Optional<String>> summaries;

  /**
   * An index of {@code functions}.
   *
   * @param summaries a doc key's summary in a locale ({@code en_us}), if there is one
   */
  public LibraryIndex(
      List<LibraryFunction> functions, BiFunction<String, String, Optional<String>> summaries) {
    // The copy keeps later changes to the caller's list out of the index, and List.copyOf throws
    // on a null element.
    this.functions = List.copyOf(functions);
    this.summaries = summaries;
  }

  /** Every function, in header order. */
  public Iterable<LibraryFunction> functions() {
    return functions;
  }

  /** The function called {@code name}. */
  public Optional<LibraryFunction> find(String name) {
    // A linear scan that returns the first match, so with a repeated name the entry earlier in the
    // list wins.
    return functions.stream().filter(function -> function.name().equals(name)).findFirst();
  }

  /** The one-line summary {@code docKey} names, in {@code locale}. */
  public Optional<String> documentation(String docKey, String locale) {
    return summaries.apply(docKey, locale);
  }
}
