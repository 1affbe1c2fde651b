package telretra.lang.preprocess;

import java.util.Optional;

/** Finds the file an {@code #include} names, registering it into its compilation's sources. */
@FunctionalInterface
public interface IncludeResolver {

  /**
   * The file {@code name} stands for.
   *
   * @param name the name between the brackets or quotes
   * @param angled whether it was written {@code <name>} rather than {@code "name"}
   */
  Optional<telretra.lang.source.SourceFile> resolve(String name, boolean angled);
}
