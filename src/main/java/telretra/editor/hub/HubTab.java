package telretra.editor.hub;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A destination of the hub, in the order they are shown.
 */
public enum HubTab {
    STORY,
    SKILLS,
    CODEX,
    STATS,
    QUESTS;

    /** The keybinding name of the hub's open key. */
    public static final String OPEN_KEY = "ui.telretra.hub.key.open";

    /** The root of every tab's keybinding name - {@code ui.telretra.hub.key.skills}, ... */
    public static final String KEY_PREFIX = "ui.telretra.hub.key.";

    /** The root of every tab's title. */
    public static final String TAB_PREFIX = "ui.telretra.hub.tab.";

    /** The {@code ui.telretra.hub.key.*} name of the key that opens this tab. */
    public String keyName() {
        // For example, SKILLS gives "ui.telretra.hub.key.skills"; the ROOT locale keeps the
        // lowercasing the same in every language.
        return KEY_PREFIX + name().toLowerCase(Locale.ROOT);
    }

    /** The {@code ui.telretra.hub.tab.*} name of this tab's title. */
    public String titleKey() {
        return TAB_PREFIX + name().toLowerCase(Locale.ROOT);
    }

    /**
     * The tabs the hub shows: all of them, with {@link #STORY} only when it is enabled.
     */
    public static List<HubTab> shown(boolean storyEnabled) {
        // The list keeps declaration order, which is the order the bar shows; with storyEnabled
        // false it starts at SKILLS.
        return Stream.of(values())
                .filter(tab -> storyEnabled || tab != STORY)
                .toList();
    }

    /**
     * The tab a hub opens on: the requested one if shown, else the one left last time if shown;
     * otherwise QUESTS while the tutorial is not done, then STORY if shown, CODEX otherwise.
     */
    public static HubTab pick(@Nullable HubTab requested, @Nullable HubTab last,
            List<HubTab> shown, boolean tutorialDone) {
        if (requested != null && shown.contains(requested)) {
            return requested;
        }
        // A remembered tab that is no longer shown, such as STORY after it is disabled, is
        // skipped.
        if (last != null && shown.contains(last)) {
            return last;
        }

        // QUESTS is returned while the tutorial is not done even if it is missing from shown; with
        // STORY hidden and the tutorial done, CODEX is the fallback.
        return !tutorialDone ? QUESTS : (shown.contains(STORY) ? STORY : CODEX);
    }

}
