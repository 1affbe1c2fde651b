package telretra.editor.model;

/// One row of the function palette
///
/// @param label   the shown name
/// @param summary the one-line description, may be empty
/// @param snippet the code inserted; empty for a heading row
public record PaletteRow(String label, String summary, String snippet) {
}
