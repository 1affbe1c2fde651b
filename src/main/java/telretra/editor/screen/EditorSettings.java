package telretra.editor.screen;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import telretra.common.TelretraMod;

/// The editor's remembered settings, stored as a Java properties file.
///
/// @param theme        the remembered theme
/// @param fontScale    the remembered font multiplier, one of `FONT_SCALES`
/// @param dyslexicFont whether the dyslexia-friendly font is used
/// @param panelOpen    whether the side panel is open
/// @param view         the chosen view, or `null` until the player picks one
/// @param splitPermille the blocks' share of the split view, in permille
/// @param blockRuns    how many runs were sent from a view showing blocks
/// @param archiveShown whether the archive note was shown
public record EditorSettings(ThemeChoice theme, float fontScale, boolean dyslexicFont, boolean panelOpen,
                             @org.jspecify.annotations.Nullable ViewChoice view, int splitPermille, int blockRuns,
                             boolean archiveShown) {

    /// The remembered program view
    public enum ViewChoice {
        /// The C text alone
        TEXT,
        /// The blocks alone
        BLOCKS,
        /// Blocks and text side by side
        SPLIT;
    }

    /// The runs from blocks after which the archive note is due
    static final int ARCHIVE_RUNS = 10;

    /// The remembered editor theme
    public enum ThemeChoice {
        /// The dark palette
        DARK,
        /// The light palette
        LIGHT;
    }

    /// The multipliers the remembered font size can hold — one step moves to
    /// the next entry and back
    public static final List<Float> FONT_SCALES = List.of(1f, 1.25f, 1.5f, 2f);

    /// The fallback when the file is absent or unreadable — dark at the base
    /// size, the dyslexic font off, the panel open
    public static final EditorSettings DEFAULTS = new EditorSettings(ThemeChoice.DARK, 1f, false, true, null, 350, 0, false);

    /**
     * Keys in the properties file; changing one leaves settings saved under the old key unread and
     * back at their defaults.
     */
    private static final String THEME = "theme";
    private static final String FONT_SCALE = "font_scale";
    private static final String DYSLEXIC_FONT = "dyslexic_font";
    private static final String PANEL_OPEN = "panel_open";
    private static final String VIEW = "view";
    private static final String SPLIT = "split_permille";
    private static final String BLOCK_RUNS = "block_runs";
    private static final String ARCHIVE_SHOWN = "archive_shown";

    /// Reads the settings file, every absent or unreadable value defaulted
    /// on its own
    /// 
    /// @param file the file
    /// 
    /// @return settings
    public static EditorSettings load(final Path file) {
        final Properties properties = new Properties();
        // A missing file or a non-regular path leaves `properties` empty, so every value falls
        // back to its default.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (final IOException | IllegalArgumentException e) {
                // A broken file is reported and the defaults are used
                TelretraMod.LOGGER.warn("Cannot read {}, using the default editor settings", file, e);
            }
        }
        // Each value is parsed on its own, so one bad entry never resets the others.
        return new EditorSettings(
            EditorSettings.theme(properties.getProperty(EditorSettings.THEME, "")),
            EditorSettings.fontScale(properties.getProperty(EditorSettings.FONT_SCALE, "")),
            EditorSettings.bool(properties.getProperty(EditorSettings.DYSLEXIC_FONT, ""), EditorSettings.DEFAULTS.dyslexicFont()),
            EditorSettings.bool(properties.getProperty(EditorSettings.PANEL_OPEN, ""), EditorSettings.DEFAULTS.panelOpen()),
            EditorSettings.view(properties.getProperty(EditorSettings.VIEW, "")),
            Math.max(0, Math.min(1000, EditorSettings.number(properties.getProperty(EditorSettings.SPLIT, ""),
                EditorSettings.DEFAULTS.splitPermille()))),
            Math.max(0, EditorSettings.number(properties.getProperty(EditorSettings.BLOCK_RUNS, ""), 0)),
            EditorSettings.bool(properties.getProperty(EditorSettings.ARCHIVE_SHOWN, ""), false)
        );
    }

    /// Writes the settings file, creating its directory if needed
    /// 
    /// @param file the file
    public void save(final Path file) {
        // The theme is written in lower case, which is what `theme(String)` reads back; `float`
        // and `boolean` use `String.valueOf`, which `Float.parseFloat` and `bool` accept.
        final List<String> lines = List.of(
            EditorSettings.THEME + "=" + this.theme.name().toLowerCase(Locale.ROOT),
            EditorSettings.FONT_SCALE + "=" + this.fontScale,
            EditorSettings.DYSLEXIC_FONT + "=" + this.dyslexicFont,
            EditorSettings.PANEL_OPEN + "=" + this.panelOpen,
            EditorSettings.VIEW + "=" + (this.view == null ? "" : this.view.name().toLowerCase(Locale.ROOT)),
            EditorSettings.SPLIT + "=" + this.splitPermille,
            EditorSettings.BLOCK_RUNS + "=" + this.blockRuns,
            EditorSettings.ARCHIVE_SHOWN + "=" + this.archiveShown
        );
        try {
            // The absolute path guarantees a parent for a bare file name; only a root path has
            // none.
            final Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // The file is rewritten whole each time, and the lines are ASCII-only.
            Files.writeString(file, String.join("\n", lines) + "\n", StandardCharsets.UTF_8);
        } catch (final IOException e) {
            // A failed write keeps the in-session settings
            TelretraMod.LOGGER.warn("Cannot save the editor settings to {}", file, e);
        }
    }

    /// @param t theme
    /// @return these settings with the theme replaced
    public EditorSettings withTheme(final ThemeChoice t) {
        return new EditorSettings(t, this.fontScale, this.dyslexicFont, this.panelOpen, this.view, this.splitPermille,
            this.blockRuns, this.archiveShown);
    }

    /// @param s font scale
    /// @return these settings with the font scale replaced
    public EditorSettings withFontScale(final float s) {
        return new EditorSettings(this.theme, s, this.dyslexicFont, this.panelOpen, this.view, this.splitPermille,
            this.blockRuns, this.archiveShown);
    }

    /// The next tier up or down from the current scale, clamped at both ends —
    /// a value that is not one of the tiers steps from the first tier
    /// 
    /// @param direction the number of tiers to move
    /// 
    /// @return settings
    public EditorSettings stepFontScale(final int direction) {
        // `indexOf` matches boxed floats by value, so 1.25 matches exactly; a scale not in the
        // list gives -1 and steps from index 0.
        final int index = Math.max(0, EditorSettings.FONT_SCALES.indexOf(this.fontScale));
        // Clamped to the list: from 2 upward stays at 2, and from 1 downward stays at 1.
        final int next = Math.max(0, Math.min(EditorSettings.FONT_SCALES.size() - 1, index + direction));
        return this.withFontScale(EditorSettings.FONT_SCALES.get(next));
    }

    /// @param d dyslexic font use
    /// @return these settings with the dyslexic font use replaced
    public EditorSettings withDyslexicFont(final boolean d) {
        return new EditorSettings(this.theme, this.fontScale, d, this.panelOpen, this.view, this.splitPermille,
            this.blockRuns, this.archiveShown);
    }

    /// @param o panel open
    /// @return these settings with the panel's state replaced
    public EditorSettings withPanelOpen(final boolean o) {
        return new EditorSettings(this.theme, this.fontScale, this.dyslexicFont, o, this.view, this.splitPermille,
            this.blockRuns, this.archiveShown);
    }

    /// The view to open on: the chosen one, else blocks for a novice and text for the rest; text
    /// whenever blocks are off
    ///
    /// @param startingLevel the level picked on the hub
    /// @param blocksEnabled whether the blocks view is on
    /// @return the view
    public ViewChoice effectiveView(final String startingLevel, final boolean blocksEnabled) {
        if (!blocksEnabled) {
            return ViewChoice.TEXT;
        }
        if (this.view != null) {
            return this.view;
        }
        return "novice".equals(startingLevel) ? ViewChoice.BLOCKS : ViewChoice.TEXT;
    }

    /// @param v the chosen view
    /// @return these settings with the view replaced
    public EditorSettings withView(final ViewChoice v) {
        return new EditorSettings(this.theme, this.fontScale, this.dyslexicFont, this.panelOpen, v, this.splitPermille,
            this.blockRuns, this.archiveShown);
    }

    /// @param permille the blocks' share of the split view
    /// @return these settings with the split replaced
    public EditorSettings withSplit(final int permille) {
        return new EditorSettings(this.theme, this.fontScale, this.dyslexicFont, this.panelOpen, this.view, permille,
            this.blockRuns, this.archiveShown);
    }

    /// @param shown the view a run was sent from
    /// @return these settings with the run counted when the view showed blocks
    public EditorSettings withRunFrom(final ViewChoice shown) {
        return shown == ViewChoice.TEXT ? this : new EditorSettings(this.theme, this.fontScale, this.dyslexicFont,
            this.panelOpen, this.view, this.splitPermille, this.blockRuns + 1, this.archiveShown);
    }

    /// @return whether enough runs came from blocks for the archive note, not yet shown
    public boolean archiveDue() {
        return !this.archiveShown && this.blockRuns >= EditorSettings.ARCHIVE_RUNS;
    }

    /// @return these settings with the archive note marked shown
    public EditorSettings withArchiveShown() {
        return new EditorSettings(this.theme, this.fontScale, this.dyslexicFont, this.panelOpen, this.view,
            this.splitPermille, this.blockRuns, true);
    }

    private static @org.jspecify.annotations.Nullable ViewChoice view(final String value) {
        for (final ViewChoice choice : ViewChoice.values()) {
            if (choice.name().equalsIgnoreCase(value.trim())) {
                return choice;
            }
        }
        return null;
    }

    private static int number(final String value, final int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }

    // Each value is parsed leniently: a value that cannot be read falls back
    // to its default without affecting the others
    private static ThemeChoice theme(final String value) {
        // Only "light" selects the light theme; anything else, including "dark" and an empty
        // value, gives the default.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "light" -> ThemeChoice.LIGHT;
            default -> EditorSettings.DEFAULTS.theme();
        };
    }

    private static float fontScale(final String value) {
        try {
            final float scale = Float.parseFloat(value.trim());
            // A number outside `FONT_SCALES`, such as 1.75, counts as unreadable so the stepper
            // always starts from a known tier.
            return EditorSettings.FONT_SCALES.contains(scale) ? scale : EditorSettings.DEFAULTS.fontScale();
        } catch (final NumberFormatException e) {
            return EditorSettings.DEFAULTS.fontScale();
        }
    }

    private static boolean bool(final String value, final boolean fallback) {
        // Anything but "true" or "false", ignoring case and surrounding spaces, keeps the
        // fallback.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            default -> fallback;
        };
    }
}
