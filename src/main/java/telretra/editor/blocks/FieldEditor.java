package telretra.editor.blocks;

import java.util.List;

import telretra.editor.model.KeyCommand;
import telretra.lang.blocks.Block;
import telretra.lang.blocks.FieldRole;

/// The inline editor of one block field: a text box, with a dropdown when the field has choices
public final class FieldEditor {
    private final Block.Path path;
    private final FieldRole role;
    private final String original;
    private final List<String> choices;
    private final StringBuilder text;
    private int caret;
    private int choice = -1;

    /// @param path     the block
    /// @param role     the field
    /// @param original the field's text when opened
    /// @param choices  the values the dropdown offers, may be empty
    public FieldEditor(final Block.Path path, final FieldRole role, final String original, final List<String> choices) {
        this.path = path;
        this.role = role;
        this.original = original;
        this.choices = List.copyOf(choices);
        this.text = new StringBuilder(original);
        this.caret = original.length();
        // The row starts at the original's place among the choices, or -1 when it is not one of
        // them.
        this.choice = this.choices.indexOf(original);
    }

    /// @return the block edited
    public Block.Path path() {
        return this.path;
    }

    /// @return the field edited
    public FieldRole role() {
        return this.role;
    }

    /// @return the field's text when opened
    public String original() {
        return this.original;
    }

    /// @return the dropdown's values
    public List<String> choices() {
        return this.choices;
    }

    /// @return the text typed so far
    public String text() {
        return this.text.toString();
    }

    /// @return the caret's index in the text
    public int caret() {
        return this.caret;
    }

    /// @return the dropdown row chosen, -1 for none
    public int choice() {
        return this.choice;
    }

    /// Types a character at the caret
    public void type(final char c) {
        this.text.insert(this.caret++, c);
        // A row is selected again only on an exact match with the whole text, otherwise none is.
        this.choice = this.choices.indexOf(this.text());
    }

    /// Picks a dropdown row, its value becoming the text
    public void choose(final int index) {
        // An index outside the choices leaves the text and the row unchanged.
        if (index >= 0 && index < this.choices.size()) {
            this.choice = index;
            this.text.setLength(0);
            this.text.append(this.choices.get(index));
            this.caret = this.text.length();
        }
    }

    /// Carries out an editing key: caret moves, deletion, and up and down through the dropdown
    public void key(final KeyCommand command) {
        switch (command) {
            case LEFT -> this.caret = Math.max(0, this.caret - 1);
            case RIGHT -> this.caret = Math.min(this.text.length(), this.caret + 1);
            case HOME -> this.caret = 0;
            case END -> this.caret = this.text.length();
            case BACKSPACE -> {
                if (this.caret > 0) {
                    this.text.deleteCharAt(--this.caret);
                }
            }
            case DELETE -> {
                if (this.caret < this.text.length()) {
                    this.text.deleteCharAt(this.caret);
                }
            }
            // UP from no row or the first row wraps to the last. With no choices this asks for -1,
            // which choose ignores.
            case UP -> this.choose(this.choice <= 0 ? this.choices.size() - 1 : this.choice - 1);
            // DOWN wraps from the last row to the first, and from no row goes to row 0. With no
            // choices, choose ignores 0.
            case DOWN -> this.choose(this.choice + 1 >= this.choices.size() ? 0 : this.choice + 1);
            // No selection is kept: the caret only moves to the end.
            case SELECT_ALL -> this.caret = this.text.length();
            default -> {
            }
        }
    }
}
