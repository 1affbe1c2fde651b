package telretra.common.debug;

import java.util.List;

/**
 * A program's stop report, built on the server and sent whole to the owner's editor.
 *
 * @param cause why it was sealed
 * @param code the fault code, empty without a fault
 * @param detail what went wrong, in plain words, possibly over several lines
 * @param sourceId the file of the line the program stands at, -1 for none
 * @param line that line, 1-based, 0 for none
 * @param sources the source paths, by file id
 * @param frames the call frames, the entry first
 * @param globals the global variables
 * @param counters the cycles, memory peak and call tally
 * @param trace the History, oldest first
 * @param viewIndex the History entry being viewed, -1 for the live program
 * @param loop the overheated loop, with 0 ticks when there is none
 * @param breakpoints the breakpoints set, by file id and 1-based line
 */
public record BlackBoxData(Cause cause, String code, String detail, int sourceId, int line,
        List<String> sources, List<Frame> frames, List<Variable> globals, Counters counters,
        List<TraceEntry> trace, int viewIndex, LoopSpan loop, List<Breakpoint> breakpoints) {

    /**
     * The report keeps unmodifiable copies, so later changes to the debugger's lists do not reach
     * a sealed report. List.copyOf throws on null elements.
     */
    public BlackBoxData {
        sources = List.copyOf(sources);
        frames = List.copyOf(frames);
        globals = List.copyOf(globals);
        trace = List.copyOf(trace);
        breakpoints = List.copyOf(breakpoints);
    }

    /** Why a report was sealed. */
    public enum Cause { FAULTED, OVERHEATED, BREAKPOINT, STEP, SNAPSHOT, PAUSED }

    /** A call frame: its function, where it stands and its locals in scope. */
    public record Frame(String function, int sourceId, int line, List<Variable> locals) {
        public Frame {
            // Copied for the same reason as the report's lists.
            locals = List.copyOf(locals);
        }
    }

    /**
     * A variable as shown. {@code targetKey} names what a pointer points to (a message key with
     * {@code targetArguments}); it is empty for other variables.
     */
    public record Variable(String name, String typeSpelling, String value, boolean uninitialised,
            String targetKey, List<String> targetArguments, boolean global) {
        public Variable {
            // Copied for the same reason as the report's lists.
            targetArguments = List.copyOf(targetArguments);
        }
    }

    /** How many times a function was called. */
    public record Call(String function, int count) {
    }

    public record Counters(long cycles, long memoryPeakBytes, List<Call> calls) {
        public Counters {
            // Copied so the call tally is fixed once the report is built.
            calls = List.copyOf(calls);
        }
    }

    /** The overheated loop: its lines {@code from} to {@code to} in one file, and the ticks it ran. */
    public record LoopSpan(int sourceId, int from, int to, int ticks) {
    }

    /** A breakpoint: its file id and 1-based line. */
    public record Breakpoint(int sourceId, int line) {
    }

    /** A History line; a restorable one can be viewed again. */
    public record TraceEntry(String text, boolean restorable) {
    }
}
