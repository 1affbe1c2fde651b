package telretra.editor.model;

/// The editing commands the keyboard decodes to, carried out by `EditorModel.apply`
public enum KeyCommand {
    /// Copies the selection
    COPY,
    /// Cuts the selection
    CUT,
    /// Pastes the clipboard
    PASTE,
    /// Duplicates the line or the selection
    DUPLICATE,
    /// Comments the lines out with `//`, or back in
    COMMENT,
    /// Opens the find prompt
    FIND,
    /// Opens the replace prompt
    REPLACE,
    /// Moves the lines up
    MOVE_UP,
    /// Moves the lines down
    MOVE_DOWN,
    /// Adds a caret on the line above
    ADD_CARET_UP,
    /// Adds a caret on the line below
    ADD_CARET_DOWN,
    /// Removes one indentation step
    UNINDENT,
    /// Folds or unfolds the block at the caret
    FOLD,
    /// Folds every block, or unfolds them all
    FOLD_ALL,
    /// Opens the completion list
    COMPLETE,
    /// Undoes the last change
    UNDO,
    /// Redoes the last undone change
    REDO,
    /// Selects the whole text
    SELECT_ALL,
    /// A new line, or accepts a completion
    ENTER,
    /// Indents, or accepts a completion
    TAB,
    /// Deletes backwards
    BACKSPACE,
    /// Deletes forwards
    DELETE,
    /// Caret left
    LEFT,
    /// Caret right
    RIGHT,
    /// Caret up, or the previous completion
    UP,
    /// Caret down, or the next completion
    DOWN,
    /// Caret to the line's start
    HOME,
    /// Caret to the line's end
    END,
    /// Closes a popup or drops the extra carets
    ESCAPE
}
