package telretra.content.runtime;

/**
 * A running program as the {@link TickScheduler} drives it: one slice per tick,
 * each ending in an {@link ExecutionStatus}.
 * <p>
 * Slices may run on a worker thread, except while {@link #awaitingInput()} is
 * true: such a slice runs on the thread that runs the tick, so a unit reads its
 * player's input only in one. The other methods are called on the ticking thread.
 */
public interface ExecutionUnit {

    /** Runs until the budget is spent, an action or wait is asked for, or the program ends. */
    ExecutionStatus run(long cycleBudget, ExecutionContext context);

    /** Runs exactly one debugger step, then holds. */
    ExecutionStatus step(long cycleBudget, ExecutionContext context);

    /** The outcome of the action the last {@link ExecutionStatus.Act} asked for; the program resumes with it. */
    void complete(ActionResult result);

    /** The watchdog stopped the unit after {@code ticks} ticks of computing without a pause. */
    void overheated(int ticks);

    /** Whether the program is waiting for a line of input. */
    boolean awaitingInput();

    /** Whether the program is held at a debugger stop. */
    boolean debugStopped();

    /**
     * The scheduler keeps the highest value it has read.
     */
    long peakMemoryBytes();

    /** Cycles spent since the program started. */
    long cycles();

    /** All console text the unit has sent to its player so far. */
    String forwardedConsole();

    /** Whether the world carried out an action. */
    record ActionResult(boolean succeeded) {}
}
