package telretra.content.pack;

import java.util.Set;
import java.util.TreeSet;

import telretra.content.ContentId;
import telretra.content.model.AutomatonDefinition;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;

/** Turns content's view of language profiles into the compiler's. */
public final class ProfileConverter {

    private ProfileConverter() {
    }

    /**
     * The id the terminals and {@code Profiles} know a pack's profile by: a built-in profile by
     * its bare name ({@code telretra:sandbox} is {@code sandbox}), a pack profile by its full id.
     */
    public static String runtimeId(ContentId profile) {
        // Only the path is checked, so a pack id whose path equals a built-in name also comes out
        // bare.
        return Profiles.byId(profile.path()).isPresent() ? profile.path() : profile.toString();
    }

    /** {@code profile} narrowed to the bot API of {@code automaton}'s kit. */
    public static LanguageProfile forModel(LanguageProfile profile, AutomatonDefinition automaton) {
        // The narrowed profile takes the automaton's path as its id, not the profile's.
        return forFunctions(profile, automaton.id().path(), Set.copyOf(automaton.functions()));
    }

    /** {@code profile} narrowed to {@code functions}, under the id {@code name}. */
    public static LanguageProfile forFunctions(LanguageProfile profile, String name, Set<String> functions) {
        Set<String> allowed = new TreeSet<>(functions);
        // A profile with no function list leaves the kit's functions as they are. Otherwise only
        // the functions in both are kept: kit {dig, move} and profile {move, say} give {move}.
        if (profile.functions() != null) {
            allowed.retainAll(profile.functions());
        }
        return new LanguageProfile(name, profile.constructs(), profile.headers(), allowed);
    }
}
