package telretra.lang.profile;

import java.util.Optional;

/** The built-in language profiles. */
public final class Profiles {

  /** Everything allowed: free play and the codex's "Try it". */
  public static final LanguageProfile SANDBOX = new LanguageProfile("sandbox", null, null, null);

  private Profiles() {}

  /** The built-in profile with this id. */
  public static Optional<LanguageProfile> byId(String id) {
    // Only the sandbox id is known, and every other id gives empty.
    return SANDBOX.id().equals(id) ? Optional.of(SANDBOX) : Optional.empty();
  }
}
