package telretra.editor.model;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import telretra.common.terminal.Marker;

/// What the editor speaks besides its focus changes: error output, caret counts, diagnostics and
/// console lines, each as a translated message handed to an [Announcer]
public final class EditorNarration {
    static final String STDERR_KEY = "ui.telretra.editor.narration.stderr";
    static final String CARETS_KEY = "ui.telretra.editor.narration.carets";
    static final String DIAGNOSTIC_KEY = "ui.telretra.editor.narration.diagnostic";
    static final String CONSOLE_KEY = "ui.telretra.editor.narration.console";

    private EditorNarration() {
    }

    /// Speaks new error output, one line at a time
    ///
    /// @param announcer the queue
    /// @param tr        makes a message from a key and its arguments
    /// @param lines     the new `stderr` lines
    public static <T> void stderr(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                  final List<String> lines) {
        // Each line becomes its own FAULT message, so an empty list says nothing.
        for (final String line : lines) {
            announcer.say(Announcer.Priority.FAULT, tr.apply(EditorNarration.STDERR_KEY, new Object[] {line}));
        }
    }

    /// Speaks the number of carets when extra carets came or went
    ///
    /// @param before the extra carets before a key
    /// @param after  the extra carets after it
    public static <T> void carets(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                  final int before, final int after) {
        // The counts are extra carets only, so the spoken total adds the main caret: going from 0
        // to 2 extras says 3. Equal counts say nothing.
        if (before != after) {
            announcer.say(Announcer.Priority.INFO, tr.apply(EditorNarration.CARETS_KEY, new Object[] {after + 1}));
        }
    }

    /// Speaks a diagnostic of the panel, with its 1-based line
    public static <T> void panelLine(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                     final Marker marker) {
        announcer.say(Announcer.Priority.FOCUS,
            tr.apply(EditorNarration.DIAGNOSTIC_KEY, new Object[] {marker.line() + 1, marker.message()}));
    }

    /// Speaks a console line being read
    public static <T> void consoleLine(final Announcer<T> announcer, final BiFunction<String, Object[], ? extends T> tr,
                                       final String line) {
        announcer.say(Announcer.Priority.FOCUS, tr.apply(EditorNarration.CONSOLE_KEY, new Object[] {line}));
    }

    /// The diagnostic before or after a line, nearest first
    ///
    /// @param markers   the diagnostics, in line order
    /// @param caretLine the line to look from
    /// @param previous  whether to look before it rather than after
    /// @return the neighbour, if any
    public static Optional<Marker> neighbour(final List<Marker> markers, final int caretLine, final boolean previous) {
        // Markers on the caret's own line are never picked, and an empty list gives empty.
        Marker found = null;
        for (final Marker marker : markers) {
            // With `>=`, the last of several markers sharing the nearest earlier line wins.
            if (previous && marker.line() < caretLine && (found == null || marker.line() >= found.line())) {
                found = marker;
            } else if (!previous && marker.line() > caretLine && (found == null || marker.line() < found.line())) {
                found = marker;
            }
        }
        return Optional.ofNullable(found);
    }
}
