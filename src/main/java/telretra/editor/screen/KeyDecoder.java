package telretra.editor.screen;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.editor.model.FileOp;
import telretra.editor.model.KeyCommand;

/// The screen's keyboard decoding: maps GLFW key codes and modifier bits to
/// `KeyCommand`s and the editor's other shortcuts
public final class KeyDecoder {

    /// GLFW's `enter` key code
    static final int KEY_ENTER = 257;

    /// GLFW's `z` key code
    static final int KEY_Z = 90;

    //~ Chords: the GLFW constants beside the modifier bits the commands need

    /// GLFW's `space` key code
    public static final int KEY_SPACE = 32;
    /// GLFW's `shift` modifier bit
    public static final int MOD_SHIFT = 1;
    /// GLFW's `control` modifier bit
    public static final int MOD_CONTROL = 2;
    /// GLFW's `alt` modifier bit
    public static final int MOD_ALT = 4;
    /// GLFW's `super` modifier bit
    public static final int MOD_SUPER = 8;

    /// The global keys (F2, F3 and F11), which the screen never consumes
    public static final Set<Integer> GLOBAL_KEYS = Set.of(291, 292, 300);

    //~ The shortcut table the help panel shows

    /// The language key prefix of the shortcut descriptions
    public static final String KEY_PREFIX = "ui.telretra.editor.key.";

    /// One shortcut: the chord as the label reads (`Ctrl+Space`, `F8`,
    /// `Shift+F8`), and the key naming its action
    public record Shortcut(String chord, String key) {

        /// The language key of the action's description
        /// 
        /// @return the message key
        public String messageKey() {
            return KeyDecoder.KEY_PREFIX + this.key;
        }
    }

    /// The shortcuts shown to the player, each chord beside its action
    public static final List<Shortcut> SHORTCUTS = List.of(
        new Shortcut("Ctrl+S", "save"),
        new Shortcut("F5", "run"),
        new Shortcut(
            "F4", "palette"
        ), new Shortcut("Ctrl+Space", "complete"),
        new Shortcut("F9", "breakpoint"),
        new Shortcut("F10", "step_over"),
        new Shortcut("F8", "step_into"), new Shortcut("Shift+F8", "step_out"),
        new Shortcut("F1", "help"), new Shortcut("Ctrl+click", "definition"),
        // Ctrl+G, the keyboard twin of Ctrl+click
        new Shortcut("Ctrl+G", "definition_key"),
        new Shortcut("Ctrl+N", "new_file"),
        new Shortcut("Ctrl+R", "rename_file"),
        new Shortcut("Ctrl+Shift+Delete", "delete_file"),
        new Shortcut("Ctrl+Tab", "next_tab"),
        new Shortcut("Ctrl+Shift+Tab", "prev_tab"),
        new Shortcut("Ctrl+F", "find"),
        new Shortcut("Ctrl+H", "replace"),
        new Shortcut("F6", "focus"),
        new Shortcut("Ctrl+J", "panel"),
        new Shortcut("Ctrl+=", "font_up"),
        new Shortcut("Ctrl+-", "font_down"),
        new Shortcut("Ctrl+Z", "undo"),
        new Shortcut("Ctrl+Y", "redo"),
        // The text-editing chords: select all, dismiss, indent, comment,
        // duplicate, move lines, add carets, clipboard, folding
        new Shortcut("Ctrl+A", "select_all"),
        new Shortcut("Escape", "close"),
        new Shortcut("Tab", "indent"),
        new Shortcut("Shift+Tab", "unindent"),
        new Shortcut("Ctrl+/", "comment"),
        new Shortcut("Ctrl+D", "duplicate"),
        new Shortcut("Alt+Up", "move_up"),
        new Shortcut("Alt+Down", "move_down"),
        new Shortcut("Shift+Alt+Up", "add_caret_up"),
        new Shortcut("Shift+Alt+Down", "add_caret_down"),
        new Shortcut("Ctrl+C", "copy"),
        new Shortcut("Ctrl+X", "cut"),
        new Shortcut("Ctrl+V", "paste"),
        new Shortcut("F7", "fold"),
        new Shortcut("Shift+F7", "fold_all"),
        new Shortcut("Ctrl+Enter", "doc_link"),
        new Shortcut("Ctrl+K", "console"),
        new Shortcut("F12", "box"),
        new Shortcut("Ctrl+Q", "slow")
    );

    /// The chords no editor shortcut may take
    public static final Set<String> RESERVED_CHORDS = Set.of("Ctrl+B");

    static final int KEY_SLASH = 47;

    static final int KEY_A = 65;
    static final int KEY_C = 67;
    static final int KEY_D = 68;
    static final int KEY_F = 70;
    static final int KEY_G = 71;
    static final int KEY_H = 72;
    static final int KEY_S = 83;
    static final int KEY_V = 86;
    static final int KEY_X = 88;
    static final int KEY_Y = 89;

    static final int KEY_ESCAPE = 256;

    //~ GLFW key codes for editing and navigation

    static final int KEY_TAB = 258;
    static final int KEY_BACKSPACE = 259;
    static final int KEY_DELETE = 261;
    static final int KEY_RIGHT = 262;
    static final int KEY_LEFT = 263;
    static final int KEY_DOWN = 264;
    static final int KEY_UP = 265;
    static final int KEY_HOME = 268;
    static final int KEY_END = 269;
    // The keypad's Enter acts like the main one
    static final int KEY_KP_ENTER = 335;

    // The keys the font-scale and toggle shortcuts answer to under Ctrl
    static final int KEY_MINUS = 45;
    static final int KEY_EQUAL = 61;
    static final int KEY_J = 74;
    static final int KEY_K = 75;
    static final int KEY_N = 78;
    static final int KEY_R = 82;
    static final int KEY_Q = 81;
    static final int KEY_B = 66;

    // F1 opens the help
    static final int KEY_F1 = 290;
    /// F4 opens the palette
    static final int KEY_F4 = 293;

    static final int KEY_F5 = 294;
    // The focus, fold and debugger function keys
    static final int KEY_F6 = 295;
    static final int KEY_F7 = 296;
    static final int KEY_F8 = 297;
    static final int KEY_F9 = 298;
    static final int KEY_F10 = 299;
    // F12 toggles the black box
    static final int KEY_F12 = 301;

    // The keypad's plus and minus count as the main row's
    static final int KEY_KP_SUBTRACT = 333;
    static final int KEY_KP_ADD = 334;

    private KeyDecoder() {}

    /// Whether these modifiers spell the AltGr chord, which most layouts
    /// deliver as `control | alt`
    /// 
    /// @param modifiers GLFW modifier bits
    /// 
    /// @return `true` if these modifiers spell the AltGr chord
    public static boolean isAltGr(final int modifiers) {
        // Both bits must be set: control alone or alt alone is not AltGr.
        return (modifiers & (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_ALT)) == (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_ALT);
    }

    /// Maps a key to the letter its layout name spells, so letter chords
    /// follow the keyboard layout; other keys stay as they are
    /// 
    /// @param key  the GLFW key code
    /// @param name the key's name on the current layout, or `null`
    /// 
    /// @return the letter's key code, or `key`
    public static int layoutKey(final int key, final @Nullable String name) {
        // Only a single-character name can be a letter; a null or longer name keeps the physical
        // key.
        if (name == null || name.length() != 1) {
            return key;
        }
        final char letter = Character.toUpperCase(name.charAt(0));
        // Letters return their upper-case char, which equals the GLFW code for that letter, such
        // as 'A' = 65 = `KEY_A`.
        return letter >= 'A' && letter <= 'Z' ? letter : key;
    }

    /// @param key the GLFW key code
    /// 
    /// @return whether this key opens the palette (`F4`)
    public static boolean isPalette(final int key) {
        return key == KeyDecoder.KEY_F4;
    }

    /// Translates a keypress with its modifier bits into a `KeyCommand`:
    /// the clipboard, comment, duplicate, find and replace chords, the
    /// line-move and caret chords, unindent and folding, then the plain keys
    /// 
    /// @param key       the GLFW key code
    /// @param modifiers GLFW modifier bits
    /// 
    /// @return the command, if any
    public static Optional<KeyCommand> decode(final int key, final int modifiers) {
        // Super counts as control
        final boolean control = (modifiers & (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_SUPER)) != 0;
        final boolean shift = (modifiers & KeyDecoder.MOD_SHIFT) != 0;
        final boolean alt = (modifiers & KeyDecoder.MOD_ALT) != 0;
        // Alt is excluded so that AltGr, which arrives as control plus alt, types its character
        // instead of copying or pasting.
        if (control && !alt) {
            switch (key) {
                case KeyDecoder.KEY_C:
                    return Optional.of(KeyCommand.COPY);
                case KeyDecoder.KEY_X:
                    return Optional.of(KeyCommand.CUT);
                case KeyDecoder.KEY_V:
                    return Optional.of(KeyCommand.PASTE);
                case KeyDecoder.KEY_D:
                    return Optional.of(KeyCommand.DUPLICATE);
                case KeyDecoder.KEY_SLASH:
                    return Optional.of(KeyCommand.COMMENT);
                case KeyDecoder.KEY_F:
                    return Optional.of(KeyCommand.FIND);
                case KeyDecoder.KEY_H:
                    return Optional.of(KeyCommand.REPLACE);
                default:
                    break;
            }
        }
        // Alt moves lines up or down; Shift+Alt adds a caret instead
        if (alt && !control) {
            if (key == KeyDecoder.KEY_UP) {
                return Optional.of(shift ? KeyCommand.ADD_CARET_UP : KeyCommand.MOVE_UP);
            }
            if (key == KeyDecoder.KEY_DOWN) {
                return Optional.of(shift ? KeyCommand.ADD_CARET_DOWN : KeyCommand.MOVE_DOWN);
            }
        }
        // Ctrl+Shift+Tab is left for the tab switch in `tabStep`.
        if (shift && !control && key == KeyDecoder.KEY_TAB) {
            return Optional.of(KeyCommand.UNINDENT);
        }
        // F7 folds, Shift+F7 folds all
        if (key == KeyDecoder.KEY_F7) {
            return Optional.of(shift ? KeyCommand.FOLD_ALL : KeyCommand.FOLD);
        }
        // Only the control bit is passed on: shift and alt no longer matter, so Shift+Left decodes
        // as plain `LEFT`, and AltGr chords, control plus alt, decode to nothing so they type.
        return control && alt ? Optional.empty() : KeyDecoder.decode(key, control);
    }

    /// Translates a keypress into a `KeyCommand`: completion, undo, redo and
    /// select all under control, the editing and navigation keys without it
    /// 
    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    /// 
    /// @return the command, if any
    public static Optional<KeyCommand> decode(final int key, final boolean ctrl) {
        if (ctrl) {
            // Only Space, Z, Y and A answer under control; any other control key gives an empty
            // result.
            final KeyCommand command = switch (key) {
                case KeyDecoder.KEY_SPACE -> KeyCommand.COMPLETE;
                case KeyDecoder.KEY_Z -> KeyCommand.UNDO;
                case KeyDecoder.KEY_Y -> KeyCommand.REDO;
                case KeyDecoder.KEY_A -> KeyCommand.SELECT_ALL;
                default -> null;
            };
            return Optional.ofNullable(command);
        } else {
            final KeyCommand command = switch (key) {
                case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> KeyCommand.ENTER;
                case KeyDecoder.KEY_TAB -> KeyCommand.TAB;
                case KeyDecoder.KEY_BACKSPACE -> KeyCommand.BACKSPACE;
                case KeyDecoder.KEY_DELETE -> KeyCommand.DELETE;
                case KeyDecoder.KEY_LEFT -> KeyCommand.LEFT;
                case KeyDecoder.KEY_RIGHT -> KeyCommand.RIGHT;
                case KeyDecoder.KEY_UP -> KeyCommand.UP;
                case KeyDecoder.KEY_DOWN -> KeyCommand.DOWN;
                case KeyDecoder.KEY_HOME -> KeyCommand.HOME;
                case KeyDecoder.KEY_END -> KeyCommand.END;
                case KeyDecoder.KEY_ESCAPE -> KeyCommand.ESCAPE;
                default -> null;
            };
            return Optional.ofNullable(command);
        }
    }

    /// @return whether this is go-to-definition: Ctrl+G, without shift or alt
    /// 
    /// @param key the GLFW key code
    /// @param modifiers the GLFW modifier bits
    public static boolean isDefinition(final int key, final int modifiers) {
        // Super counts as control here too, and any shift or alt cancels the chord.
        final boolean control = (modifiers & (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_SUPER)) != 0;
        return control && (modifiers & (KeyDecoder.MOD_SHIFT | KeyDecoder.MOD_ALT)) == 0 && key == KeyDecoder.KEY_G;
    }

    /// @return whether this key cycles the focus (`F6`)
    /// 
    /// @param key the GLFW key code
    public static boolean isFocusCycle(final int key) {
        return key == KeyDecoder.KEY_F6;
    }

    /// @return whether this key toggles the side panel (`ctrl + j`)
    /// 
    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    public static boolean isPanelToggle(final int key, final boolean ctrl) {
        // This checks only the flag passed in; whether alt or AltGr should block it is left to the
        // caller.
        return ctrl && key == KeyDecoder.KEY_J;
    }

    /// Whether this key toggles the console drawer (`ctrl+k`)
    /// 
    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    /// 
    /// @return console toggle
    public static boolean isConsoleToggle(final int key, final boolean ctrl) {
        return ctrl && key == KeyDecoder.KEY_K;
    }

    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    /// @return how this key changes the font scale — `-1`, `+1` or `0`
    public static int fontStep(final int key, final boolean ctrl) {
        // Without control this is always 0. Both the main row and the keypad plus and minus step
        // the scale.
        return !ctrl ? 0 : switch (key) {
            case KeyDecoder.KEY_EQUAL, KeyDecoder.KEY_KP_ADD -> 1;
            case KeyDecoder.KEY_MINUS, KeyDecoder.KEY_KP_SUBTRACT -> -1;
            default -> 0;
        };
    }

    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    /// 
    /// @return whether this key saves (`ctrl + s`)
    public static boolean isSave(final int key, final boolean ctrl) {
        return ctrl && key == KeyDecoder.KEY_S;
    }

    /// Translates a control chord without alt into a file operation:
    /// Ctrl+N creates, Ctrl+R renames, Ctrl+Shift+Delete deletes
    /// 
    /// @param key       the GLFW key code
    /// @param modifiers GLFW modifier bits
    /// 
    /// @return the file operation, if any
    public static Optional<FileOp> fileChord(final int key, final int modifiers) {
        final boolean control = (modifiers & (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_SUPER)) != 0;
        final boolean shift = (modifiers & KeyDecoder.MOD_SHIFT) != 0;
        // Alt cancels every file chord, so AltGr never creates, renames or deletes.
        if (!control || (modifiers & KeyDecoder.MOD_ALT) != 0) {
            return Optional.empty();
        }
        final FileOp op = switch (key) {
            // Shift inverts the rule for Delete: Ctrl+Shift+Delete deletes, while Ctrl+Shift+N and
            // Ctrl+Shift+R do nothing.
            case KeyDecoder.KEY_N -> shift ? null : FileOp.CREATE;
            case KeyDecoder.KEY_R -> shift ? null : FileOp.RENAME;
            case KeyDecoder.KEY_DELETE -> shift ? FileOp.DELETE : null;
            default -> null;
        };
        return Optional.ofNullable(op);
    }

    /// @return the tab switch: control plus tab, backwards with shift —
    /// `1`, `-1`, or `0` for anything else
    /// @param key       the GLFW key code
    /// @param modifiers GLFW modifier bits
    public static int tabStep(final int key, final int modifiers) {
        // Super counts as control; alt is not checked, so Ctrl+Alt+Tab also switches tabs.
        if (key != KeyDecoder.KEY_TAB || (modifiers & (KeyDecoder.MOD_CONTROL | KeyDecoder.MOD_SUPER)) == 0) {
            return 0;
        }
        return (modifiers & KeyDecoder.MOD_SHIFT) != 0 ? -1 : 1;
    }

    /// @param key the GLFW key code
    /// @return whether this key opens the help (`F1`)
    public static boolean isHelp(final int key) {
        return key == KeyDecoder.KEY_F1;
    }

    /// @return whether this key toggles the black box (`F12`)
    /// 
    /// @param key the GLFW key code
    public static boolean isBoxToggle(final int key) {
        return key == KeyDecoder.KEY_F12;
    }

    /// @return whether this key toggles slow mode (`ctrl + q`)
    /// 
    /// @param key  the GLFW key code
    /// @param ctrl whether control is held
    public static boolean isSlowToggle(final int key, final boolean ctrl) {
        return ctrl && key == KeyDecoder.KEY_Q;
    }

    /// @return whether this key runs the open buffer (`F5`)
    /// 
    /// @param key the GLFW key code
    public static boolean isRun(final int key) {
        return key == KeyDecoder.KEY_F5;
    }

    /// Translates a keypress into a debugger action: F9 toggles a breakpoint,
    /// F10 steps over, F8 steps into and Shift+F8 steps out
    /// 
    /// @param key   the GLFW key code
    /// @param shift whether shift is held
    /// 
    /// @return the action's name, if any
    public static Optional<String> debuggerKey(final int key, final boolean shift) {
        // Returns the same names as the `SHORTCUTS` keys, so the help table and the dispatch share
        // one vocabulary.
        final String op = switch (key) {
            case KeyDecoder.KEY_F9 -> "breakpoint";
            case KeyDecoder.KEY_F10 -> "step_over";
            case KeyDecoder.KEY_F8 -> shift ? "step_out" : "step_into";
            default -> null;
        };
        return Optional.ofNullable(op);
    }

    /// @return whether this key cycles text, blocks and split (`ctrl + b`)
    /// 
    /// @param key     the GLFW key code
    /// @param control whether control is held
    public static boolean isViewCycle(final int key, final boolean control) {
        return control && key == KeyDecoder.KEY_B;
    }

    /// Translates a keypress into undo or redo alone, for the regions that take no other editing
    /// 
    /// @param key       the GLFW key code
    /// @param modifiers GLFW modifier bits
    /// 
    /// @return `UNDO` or `REDO`, if the chord is one of them
    public static Optional<KeyCommand> history(final int key, final int modifiers) {
        return KeyDecoder.decode(key, modifiers)
            .filter(command -> command == KeyCommand.UNDO || command == KeyCommand.REDO);
    }

    /// @param blocksEnabled whether the blocks view is on
    /// 
    /// @return the help panel's shortcut rows: `SHORTCUTS`, plus the view chord when blocks are on
    public static List<Shortcut> sheet(final boolean blocksEnabled) {
        if (!blocksEnabled) {
            return KeyDecoder.SHORTCUTS;
        }
        final List<Shortcut> rows = new java.util.ArrayList<>(KeyDecoder.SHORTCUTS);
        rows.add(new Shortcut("Ctrl+B", "view"));
        return List.copyOf(rows);
    }
}
