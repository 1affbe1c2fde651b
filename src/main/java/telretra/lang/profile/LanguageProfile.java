package telretra.lang.profile;

import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.lang.api.ApiFunctions;

/**
 * What a program may use: the language constructs ({@link ConstructIds}), the standard headers
 * and the bot API functions. A null set allows everything of its kind. Using a locked item is a
 * compile error ({@code profile.locked}).
 *
 * @param id the profile's id, stored by terminals
 * @param constructs the allowed construct ids, or null for all
 * @param headers the allowed standard headers ({@code stdio.h}), or null for all
 * @param functions the allowed bot API functions, or null for all; C library functions are
 *     gated by their headers instead
 */
public record LanguageProfile(
    String id, @Nullable Set<String> constructs, @Nullable Set<String> headers,
    @Nullable Set<String> functions) {

  /** Copies the sets. */
  public LanguageProfile {
    // Null stays null and means everything is allowed. An empty set locks every item of its kind.
    constructs = constructs == null ? null : Set.copyOf(constructs);
    headers = headers == null ? null : Set.copyOf(headers);
    functions = functions == null ? null : Set.copyOf(functions);
  }

  /** Whether the construct {@code id} may be used. */
  public boolean allowsConstruct(String id) {
    return constructs == null || constructs.contains(id);
  }

  /** Whether the standard header {@code name} may be included. */
  public boolean allowsHeader(String name) {
    return headers == null || headers.contains(name);
  }

  /** Whether the function {@code name} may be called; only bot API functions are ever locked. */
  public boolean allowsFunction(String name) {
    // Names that ApiFunctions does not know are always allowed, even with an empty set.
    return functions == null || functions.contains(name) || ApiFunctions.find(name).isEmpty();
  }
}
