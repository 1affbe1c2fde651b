package telretra.common.terminal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import telretra.common.persistence.Versioned;

/**
 * A terminal's screen - a short log of output lines. The buffer keeps the last {@link #MAX_LINES}
 * lines, each cut to {@link #MAX_CHARS}, and is persisted through {@link #MAP_CODEC}.
 */
public final class ScreenLines {
    /** Lines kept. */
    public static final int MAX_LINES = 8;

    /** Characters a line can carry before it is cut with an ellipsis. */
    public static final int MAX_CHARS = 40;

    private static final String ELLIPSIS = "\u2026"; // one-char marker

    /** Schema version of the persisted screen. */
    public static final int SCHEMA_VERSION = 1;

    public static final MapCodec<ScreenLines> MAP_CODEC = Versioned.of("telretra_schema_version", SCHEMA_VERSION,
            List.of(), Codec.STRING.listOf().fieldOf("telretra_lines").xmap(ScreenLines::of, ScreenLines::lines));

    private final Deque<String> lines = new ArrayDeque<>();
    /** The start of the open (newline-less) line that the next {@link #append} continues. */
    private String tail = "";
    private boolean open; // the last line carries no newline, so the next append continues it

    public static ScreenLines of(List<String> lines) {
        ScreenLines screen = new ScreenLines();
        // Decoded lines go through push, so persisted data is cut and limited to the last eight
        // lines; a loaded screen always starts with no open line.
        for (String line : lines) screen.push(line);
        return screen;
    }

    /**
     * Appends output text, split at newlines. A trailing partial line stays open and is replaced as
     * later text continues it. Returns false for empty text.
     */
    public boolean append(String text) {
        if (text.isEmpty()) return false;
        int start = 0;
        while (start < text.length()) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            // An open line continues from its kept prefix; text beyond MAX_CHARS + 1 characters is
            // dropped, which changes nothing on screen since the line is already cut.
            String line = (open ? tail : "") + text.substring(start, end);
            // The cut partial line is taken off before the longer line is pushed, so continuing
            // never uses an extra slot.
            if (open) lines.pollLast(); // the open partial line is replaced by this one
            push(line);
            // Text ending in a newline leaves the screen closed; a later append then starts a
            // fresh line.
            open = newline < 0;
            // Only the first MAX_CHARS characters show; one more keeps the line marked as overflowing.
            tail = open ? line.substring(0, Math.min(line.length(), MAX_CHARS + 1)) : "";
            // Past the final newline start reaches the length and the loop stops, so "a\n" pushes
            // one line, not an empty second one.
            start = end + 1;
        }
        return true;
    }

    /** The buffer, oldest-first. */
    public List<String> lines() {
        return List.copyOf(lines);
    }

    private void push(String line) {
        // A long line keeps 39 characters plus the ellipsis, so every stored line is at most 40
        // characters.
        String cut = line.length() > MAX_CHARS ? line.substring(0, MAX_CHARS - 1) + ELLIPSIS : line;
        lines.addLast(cut);
        while (lines.size() > MAX_LINES) lines.removeFirst(); // the oldest line falls off the top
    }
}
