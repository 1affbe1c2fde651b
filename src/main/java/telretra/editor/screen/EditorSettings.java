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
public record EditorSettings(ThemeChoice theme, float fontScale, boolean dyslexicFont, boolean panelOpen) {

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
    public static final EditorSettings DEFAULTS = new EditorSettings(ThemeChoice.DARK, 1f, false, true);

    /**
     * Keys in the properties file; changing one leaves settings saved under the old key unread and
     * back at their defaults.
     */
    private static final String THEME = "theme";
    private static final String FONT_SCALE = "font_scale";
    private static final String DYSLEXIC_FONT = "dyslexic_font";
    private static final String PANEL_OPEN = "panel_open";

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
            EditorSettings.bool(properties.getProperty(EditorSettings.PANEL_OPEN, ""), EditorSettings.DEFAULTS.panelOpen())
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
            EditorSettings.PANEL_OPEN + "=" + this.panelOpen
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
        return new EditorSettings(t, this.fontScale, this.dyslexicFont, this.panelOpen);
    }

    /// @param s font scale
    /// @return these settings with the font scale replaced
    public EditorSettings withFontScale(final float s) {
        return new EditorSettings(this.theme, s, this.dyslexicFont, this.panelOpen);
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
        return new EditorSettings(this.theme, this.fontScale, d, this.panelOpen);
    }

    /// @param o panel open
    /// @return these settings with the panel's state replaced
    public EditorSettings withPanelOpen(final boolean o) {
        return new EditorSettings(this.theme, this.fontScale, this.dyslexicFont, o);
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
