package telretra.lang.preprocess;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;

/** Serves {@code #include "name"} from a map of workspace files. */
public final class InMemoryIncludeResolver implements IncludeResolver {

  private final SourceManager sources;
  private final Map<String, String> files;

  private InMemoryIncludeResolver(SourceManager sources, Map<String, String> files) {
    this.sources = sources;
    this.files = files;
  }

  /**
   * A resolver for the quoted includes of {@code files} (path to text). A file is registered into
   * {@code sources} the first time it is included.
   *
   * @param directories further directories searched for quoted includes; the workspace is flat,
   *     so none is used
   */
  public static InMemoryIncludeResolver ofHeaders(
      SourceManager sources, Map<String, String> files, List<String> directories) {
    // The map is copied, so later changes to the caller's map are not seen.
    return new InMemoryIncludeResolver(sources, new TreeMap<>(files));
  }

  @Override
  public Optional<SourceFile> resolve(String name, boolean angled) {
    String text = files.get(name);
    // Angled includes never resolve here; only quoted names found in the map do.
    if (angled || text == null) {
      return Optional.empty();
    }
    return Optional.of(sources.add(name, text, false));
  }
}
