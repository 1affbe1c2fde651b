package telretra.lang.vm;

/** Where a {@link Vm} stands after a slice. */
public enum VmStatus {
    /** Computing; the last slice ran out of cycles. */
    RUNNING,
    /** Suspended in a {@code bot_*} call until {@link Vm#resume} gives its result. */
    BLOCKED,
    /** Waiting for a line of console input. */
    AWAITING_INPUT,
    /** Held by the debugger at a breakpoint or after a step. */
    STOPPED,
    /** Ended normally, with an exit code. */
    HALTED,
    /** Ended by a fault, with a fault code. */
    FAULTED
}
