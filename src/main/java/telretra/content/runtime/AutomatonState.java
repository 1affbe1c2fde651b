package telretra.content.runtime;

/** Where an automaton's program stands. */
public enum AutomatonState {
    /** Computing; gets a slice every tick. */
    RUNNABLE,
    /** Waiting for an action to finish, for input, or at a debugger stop. */
    BLOCKED,
    /** Ended normally, with an exit code. */
    HALTED,
    /** Ended by a fault, with a fault code. */
    FAULTED,
    /** Ended by the watchdog: it computed too long without acting or waiting. */
    OVERHEATED;

    /** Whether the program has ended for good. */
    public boolean isTerminal() {
        // BLOCKED is not terminal; a blocked automaton still gets a turn every tick.
        return this == HALTED || this == FAULTED || this == OVERHEATED;
    }
}
