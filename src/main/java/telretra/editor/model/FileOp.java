package telretra.editor.model;

/// The file operations of a terminal's project
public enum FileOp {
    /// Creates a file
    CREATE,
    /// Renames a file
    RENAME,
    /// Deletes a file
    DELETE
}
