package telretra.lang.edit;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/** The open files, path to text, with a version that grows on every change. */
public final class Workspace {

  private final Map<String, String> files = new TreeMap<>();
  private long version;

  /** Opens {@code path} with {@code text}, or replaces the text it holds. */
  public synchronized void open(String path, String text) {
    files.put(path, text);
    // Reopening a path bumps the version even when the text is unchanged.
    version++;
  }

  /** Closes {@code path}. */
  public synchronized void close(String path) {
    // Closing a path that is not open leaves the version as it is.
    if (files.remove(path) != null) {
      version++;
    }
  }

  /** Whether {@code path} is open. */
  public synchronized boolean contains(String path) {
    return files.containsKey(path);
  }

  /** The text of {@code path}, if open. */
  public synchronized Optional<String> text(String path) {
    return Optional.ofNullable(files.get(path));
  }

  /** Every open file, path to text. */
  synchronized Map<String, String> files() {
    // A snapshot that later opens and closes do not change. Map.copyOf does not keep the TreeMap's
    // order.
    return Map.copyOf(files);
  }

  /** The version, changed by every open and close. */
  synchronized long version() {
    return version;
  }
}
