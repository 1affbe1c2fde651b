/*
 * Holds four fixed colour themes, each mapping every display role to a 32-bit ARGB int whose top
 * byte is alpha. resolve picks one from a settings choice and a contrast flag; color(Role) reads
 * the stored map, and color(Highlighter.Style) folds the highlighter's token kinds onto those
 * roles before the same lookup. The constructor's completeness check runs while the class
 * initializes each constant, so a theme missing a role fails at class load rather than on first
 * drawing.
 */
package telretra.editor.screen;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import telretra.editor.model.Highlighter;

/**
 * An editor colour theme: one ARGB colour for each {@link Role}. There are two base themes,
 * dark and light, each with a high-contrast variant.
 */
public final class Theme {

  private final String name;
  /**
   * Holds one entry per Role once constructed and is never changed afterwards, which is what lets
   * color(Role) treat a missing value as impossible.
   */
  private final Map<Role, Integer> colors;

  /**
   * Private, so the four constants below are the only themes that exist; isHighContrast relies on
   * that by comparing identities.
   */
  private Theme(String name, Map<Role, Integer> colors) {
    // A map holds each key once, so matching the role count means every role has a colour; for
    // example, leaving out INPUT_BOX gives 21 entries against 22 roles and throws.
    if (colors.size() != Role.values().length) {
      throw new IllegalArgumentException("Theme " + name + " misses a role");
    }
    this.name = name;
    // Copying into an EnumMap keeps lookups indexed by role ordinal and keeps later changes to the
    // passed map out of the theme.
    this.colors = new EnumMap<>(colors);
  }

  /** The standard dark theme. */
  public static final Theme DARK =
      new Theme(
          "dark",
          Map.ofEntries(
              Map.entry(Role.BACKGROUND, 0xFF10161C),
              Map.entry(Role.GUTTER, 0xFF18212A),
              Map.entry(Role.LINE_NUMBER, 0xFF9A9A9A),
              Map.entry(Role.TEXT, 0xFFD4D4D4),
              Map.entry(Role.KEYWORD, 0xFF56B4E9),
              Map.entry(Role.NUMBER, 0xFFF0E442),
              Map.entry(Role.STRING, 0xFFE69F00),
              Map.entry(Role.COMMENT, 0xFF24A87E),
              Map.entry(Role.PREPROCESSOR, 0xFFCC79A7),
              Map.entry(Role.ERROR, 0xFFFF7A5C),
              Map.entry(Role.WARNING, 0xFFF0E442),
              Map.entry(Role.NOTE, 0xFF56B4E9),
              Map.entry(Role.LOCKED, 0xFF7A7A7A),
              Map.entry(Role.SELECTION, 0x804A6DA8),
              Map.entry(Role.CARET, 0xFFE0E0E0),
              Map.entry(Role.FOCUS, 0xFF5CF2FF),
              Map.entry(Role.PANEL, 0xFF141C24),
              Map.entry(Role.LINK, 0xFF56B4E9),
              Map.entry(Role.STATUS, 0xFFB0B0B0),
              Map.entry(Role.POPUP, 0xF01A2530),
              Map.entry(Role.POPUP_SELECTED, 0xFF094771),
              Map.entry(Role.INPUT_BOX, 0xFF000000)));

  /** The standard light theme. */
  public static final Theme LIGHT =
      new Theme(
          "light",
          Map.ofEntries(
              Map.entry(Role.BACKGROUND, 0xFFFAFAFA),
              Map.entry(Role.GUTTER, 0xFFEDEDED),
              Map.entry(Role.LINE_NUMBER, 0xFF666666),
              Map.entry(Role.TEXT, 0xFF1E1E1E),
              Map.entry(Role.KEYWORD, 0xFF00639B),
              Map.entry(Role.NUMBER, 0xFF6B5D00),
              Map.entry(Role.STRING, 0xFF8A4500),
              Map.entry(Role.COMMENT, 0xFF007A5A),
              Map.entry(Role.PREPROCESSOR, 0xFF8E2E6E),
              Map.entry(Role.ERROR, 0xFFB00020),
              Map.entry(Role.WARNING, 0xFF7A5C00),
              Map.entry(Role.NOTE, 0xFF00639B),
              Map.entry(Role.LOCKED, 0xFF767676),
              Map.entry(Role.SELECTION, 0x80A6C8FF),
              Map.entry(Role.CARET, 0xFF1E1E1E),
              Map.entry(Role.FOCUS, 0xFF00639B),
              Map.entry(Role.PANEL, 0xFFF0F0F0),
              Map.entry(Role.LINK, 0xFF00639B),
              Map.entry(Role.STATUS, 0xFF444444),
              Map.entry(Role.POPUP, 0xF0FFFFFF),
              Map.entry(Role.POPUP_SELECTED, 0xFFCCE4F7),
              Map.entry(Role.INPUT_BOX, 0xFFFFFFFF)));

  /** Black with white text; bright accents. */
  public static final Theme HIGH_CONTRAST_DARK =
      new Theme(
          "high-contrast dark",
          Map.ofEntries(
              Map.entry(Role.BACKGROUND, 0xFF000000),
              Map.entry(Role.GUTTER, 0xFF101010),
              Map.entry(Role.LINE_NUMBER, 0xFFC0C0C0),
              Map.entry(Role.TEXT, 0xFFFFFFFF),
              Map.entry(Role.KEYWORD, 0xFF8AD4FF),
              Map.entry(Role.NUMBER, 0xFFFFF200),
              Map.entry(Role.STRING, 0xFFFFB000),
              Map.entry(Role.COMMENT, 0xFF5CE0B8),
              Map.entry(Role.PREPROCESSOR, 0xFFFFA0D8),
              Map.entry(Role.ERROR, 0xFFFF8080),
              Map.entry(Role.WARNING, 0xFFFFF200),
              Map.entry(Role.NOTE, 0xFF8AD4FF),
              Map.entry(Role.LOCKED, 0xFFA0A0A0),
              Map.entry(Role.SELECTION, 0xA0005A9C),
              Map.entry(Role.CARET, 0xFFFFFFFF),
              Map.entry(Role.FOCUS, 0xFFFFFFFF),
              Map.entry(Role.PANEL, 0xFF000000),
              Map.entry(Role.LINK, 0xFF8AD4FF),
              Map.entry(Role.STATUS, 0xFFE0E0E0),
              Map.entry(Role.POPUP, 0xFF000000),
              Map.entry(Role.POPUP_SELECTED, 0xFF004A80),
              Map.entry(Role.INPUT_BOX, 0xFF000000)));

  /** White with black text; saturated accents. */
  public static final Theme HIGH_CONTRAST_LIGHT =
      new Theme(
          "high-contrast light",
          Map.ofEntries(
              Map.entry(Role.BACKGROUND, 0xFFFFFFFF),
              Map.entry(Role.GUTTER, 0xFFF0F0F0),
              Map.entry(Role.LINE_NUMBER, 0xFF404040),
              Map.entry(Role.TEXT, 0xFF000000),
              Map.entry(Role.KEYWORD, 0xFF004A80),
              Map.entry(Role.NUMBER, 0xFF4A4000),
              Map.entry(Role.STRING, 0xFF6B3000),
              Map.entry(Role.COMMENT, 0xFF005A40),
              Map.entry(Role.PREPROCESSOR, 0xFF6A1E50),
              Map.entry(Role.ERROR, 0xFF8B0000),
              Map.entry(Role.WARNING, 0xFF5A4400),
              Map.entry(Role.NOTE, 0xFF004A80),
              Map.entry(Role.LOCKED, 0xFF595959),
              Map.entry(Role.SELECTION, 0x80A6C8FF),
              Map.entry(Role.CARET, 0xFF000000),
              Map.entry(Role.FOCUS, 0xFF000000),
              Map.entry(Role.PANEL, 0xFFFFFFFF),
              Map.entry(Role.LINK, 0xFF004A80),
              Map.entry(Role.STATUS, 0xFF202020),
              Map.entry(Role.POPUP, 0xFFFFFFFF),
              Map.entry(Role.POPUP_SELECTED, 0xFFB0D8FF),
              Map.entry(Role.INPUT_BOX, 0xFFFFFFFF)));

  /** Every role a theme defines. */
  public enum Role {
    /**
     * Each role added here needs an entry in all four theme maps, or the constructor's size check
     * throws when the class loads.
     */
    BACKGROUND,
    GUTTER,
    LINE_NUMBER,
    TEXT,
    KEYWORD,
    NUMBER,
    STRING,
    COMMENT,
    PREPROCESSOR,
    ERROR,
    WARNING,
    NOTE,
    LOCKED,
    SELECTION,
    CARET,
    FOCUS,
    PANEL,
    LINK,
    STATUS,
    POPUP,
    POPUP_SELECTED,
    INPUT_BOX
  }

  /** The theme a settings choice stands for, in the requested contrast. */
  public static Theme resolve(EditorSettings.ThemeChoice choice, boolean highContrast) {
    // The switch has no default, so the compiler requires a case for every ThemeChoice constant;
    // for example LIGHT with highContrast true yields HIGH_CONTRAST_LIGHT.
    return switch (choice) {
      case DARK -> highContrast ? HIGH_CONTRAST_DARK : DARK;
      case LIGHT -> highContrast ? HIGH_CONTRAST_LIGHT : LIGHT;
    };
  }

  /** The four shipped themes. */
  public static final List<Theme> ALL =
      List.of(DARK, LIGHT, HIGH_CONTRAST_DARK, HIGH_CONTRAST_LIGHT);

  /** @return the theme's name */
  public String name() {
    return name;
  }

  /** @return the ARGB colour of a role */
  public int color(Role role) {
    // By the constructor's check every role has a value, so this throws NullPointerException only
    // when role itself is null, since EnumMap returns null for a null key.
    return Objects.requireNonNull(colors.get(role));
  }

  /** Whether the role is a colour for text drawn on a background. */
  public static boolean isText(Role role) {
    return switch (role) {
      // Foreground roles answer true; fills and marks such as BACKGROUND, GUTTER, SELECTION,
      // CARET, FOCUS, POPUP and INPUT_BOX fall to the default and answer false.
      case LINE_NUMBER, TEXT, KEYWORD, NUMBER, STRING, COMMENT, PREPROCESSOR, ERROR, WARNING,
          NOTE, LINK, STATUS -> true;
      default -> false;
    };
  }

  /** The theme name. */
  @Override
  public String toString() {
    // Returns the same label as name(), for example "high-contrast dark" for HIGH_CONTRAST_DARK.
    return name;
  }

  /** @return whether this is one of the high-contrast themes */
  public boolean isHighContrast() {
    // Identity comparison suffices because the constructor is private and only these four
    // instances exist; DARK and LIGHT answer false.
    return this == HIGH_CONTRAST_DARK || this == HIGH_CONTRAST_LIGHT;
  }

  /**
   * The theme's colour for a category of code.
   *
   * @param style the style
   * @return the theme's ARGB colour for it
   */
  public int color(Highlighter.Style style) {
    // Several styles share a role: IDENTIFIER and PUNCTUATOR take the plain TEXT colour and
    // CHARACTER takes STRING; with no default, a new Style constant must get a case here before
    // the code compiles.
    return switch (style) {
      case KEYWORD -> color(Role.KEYWORD);
      case IDENTIFIER, PUNCTUATOR -> color(Role.TEXT);
      case NUMBER -> color(Role.NUMBER);
      case STRING, CHARACTER -> color(Role.STRING);
      case COMMENT -> color(Role.COMMENT);
      case PREPROCESSOR -> color(Role.PREPROCESSOR);
      case ERROR -> color(Role.ERROR);
      case LOCKED -> color(Role.LOCKED);
    };
  }
}
