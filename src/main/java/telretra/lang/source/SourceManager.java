package telretra.lang.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** The files of one compilation, with dense ids 0..n-1 in the order they were added. */
public final class SourceManager {

  private final List<SourceFile> files = new ArrayList<>();

  /**
   * Registers a file and gives it the next id. A path already registered answers the file held
   * for it, whose text is kept.
   */
  public SourceFile add(String path, String text, boolean system) {
    // A repeated path gives the first file. The new text and system flag are ignored.
    Optional<SourceFile> known = find(path);
    if (known.isPresent()) {
      return known.get();
    }
    // The id equals the list index, so file(id) is a direct lookup.
    SourceFile file = new SourceFile(files.size(), path, text, LineMap.of(text), system);
    files.add(file);
    return file;
  }

  /** The file {@code span} lies in; the span must not be {@link Span#NONE}. */
  public SourceFile fileOf(Span span) {
    // NONE has fileId -1, which throws IndexOutOfBoundsException here.
    return file(span.fileId());
  }

  /** The file with the given id. */
  public SourceFile file(int id) {
    return files.get(id);
  }

  /** The file registered under {@code path}, if any. */
  public Optional<SourceFile> find(String path) {
    for (SourceFile file : files) {
      if (file.path().equals(path)) {
        return Optional.of(file);
      }
    }
    return Optional.empty();
  }

  /** Every file, in id order. */
  public List<SourceFile> files() {
    // This is a read-only view, so it shows files added later.
    return Collections.unmodifiableList(files);
  }
}
