package telretra.lang.edit;

import telretra.lang.preprocess.IncludeResolver;
import telretra.lang.source.SourceManager;

/** Makes the resolver of one analysis, registering the headers it serves into its sources. */
@FunctionalInterface
public interface IncludeResolverFactory {

  /** A resolver for an analysis over {@code sources}. */
  IncludeResolver create(SourceManager sources);
}
