package telretra.editor.model;

import java.util.Optional;

/// The console's input line: the text being typed for the program's `stdin`
public final class InputLine {
    private final StringBuilder text = new StringBuilder();
    private boolean focused;

    /// @param focused whether the line takes the keyboard
    public void setFocused(final boolean focused) {
        this.focused = focused;
    }

    /// @return whether the line takes the keyboard
    public boolean focused() {
        return this.focused;
    }

    /// @return the typed text
    public String text() {
        return this.text.toString();
    }

    /// Types a character
    ///
    /// @param c the character
    public void type(final char c) {
        this.text.append(c);
    }

    /// Deletes the last character
    public void backspace() {
        // On an empty line this does nothing.
        if (!this.text.isEmpty()) {
            this.text.setLength(this.text.length() - 1);
        }
    }

    /// Takes the typed line and clears it
    ///
    /// @return the line, or empty when nothing was typed
    public Optional<String> submit() {
        // An empty line is never returned, and the state is left as it was.
        if (this.text.isEmpty()) {
            return Optional.empty();
        }
        final String line = this.text.toString();
        this.text.setLength(0);
        return Optional.of(line);
    }
}
