package telretra.editor.screen;

import java.util.List;

/// The profile overlay's keys, named once: the levels in order and the
/// line shown while no level is known
public final class ProfileKeys {

    /// The first level
    public static final String NOVICE = "novice";

    /// The levels, from beginner to advanced
    public static final List<String> LEVELS = List.of(NOVICE, "initiate", "confirmed", "expert");

    /// The overlay's empty-state line
    public static final String COMING_KEY = "ui.telretra.profile.coming";

    private ProfileKeys() {
    }

    /// A level's language key
    /// 
    /// @param level the level
    /// 
    /// @return the language key
    public static String levelKey(final String level) {
        // Example: `levelKey("expert")` gives `ui.telretra.profile.expert`.
        return "ui.telretra.profile." + level;
    }
}
