package telretra.common.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import telretra.common.TelretraMod;
import telretra.common.content.BuiltinContent;
import telretra.content.ContentId;
import telretra.content.pack.ProfileConverter;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;

/** Maps in-world context to the language profile a project compiles against. */
public final class EditorProfiles {

  private EditorProfiles() {}

  /** Resolves a terminal's profile id, the sandbox as the warned-about last resort. */
  public static LanguageProfile byId(String id) {
    // Lookup order: built-in language profiles, then content-pack profiles, then the sandbox with
    // a warning.
    return Profiles.byId(id)
        .or(() -> BuiltinContent.profile(id))
        .orElseGet(
            () -> {
              TelretraMod.LOGGER.warn("Unknown language profile '{}', using the sandbox", id);
              return Profiles.SANDBOX;
            });
  }

  /**
   * The profile narrowed to the automaton model {@code modelId}. An empty, malformed or unknown
   * model leaves the profile unchanged.
   */
  public static LanguageProfile forModel(LanguageProfile profile, String modelId) {
    // An empty model id means no model, so no warning is logged.
    if (modelId.isEmpty()) {
      return profile;
    }
    ContentId id;
    try {
      id = ContentId.parse(modelId);
    } catch (IllegalArgumentException ex) {
      TelretraMod.LOGGER.warn("Malformed automaton model '{}', profile left as is", modelId);
      return profile;
    }
    // Only models known to the built-in content narrow the profile.
    Optional<LanguageProfile> narrowed = BuiltinContent.automaton(id)
        .map(automaton -> ProfileConverter.forModel(profile, automaton));
    if (narrowed.isEmpty()) {
      TelretraMod.LOGGER.warn("Unknown automaton model '{}', profile left as is", modelId);
    }
    return narrowed.orElse(profile);
  }

  /**
   * The profile for a machine built from {@code kits}: narrowed to the merged functions of every
   * known kit, named after the kits' paths joined with {@code +}. No known kit leaves the profile
   * unchanged.
   */
  public static LanguageProfile forKits(LanguageProfile profile, Set<ContentId> kits) {
    Set<String> functions = new TreeSet<>();
    List<String> names = new ArrayList<>();
    // Kits are walked in sorted order, so the profile name is the same for the same set; for
    // example kits a:drill and a:scan give "drill+scan".
    for (ContentId kit : new TreeSet<>(kits)) {
      BuiltinContent.automaton(kit).ifPresent(automaton -> {
        functions.addAll(automaton.functions());
        names.add(kit.path());
      });
    }
    // Unknown kits are skipped without a warning.
    return names.isEmpty()
        ? profile
        : ProfileConverter.forFunctions(profile, String.join("+", names), functions);
  }
}
