package telretra.common.debug;

/**
 * What the editor's debug panel asks of a program. With {@link #REWIND} and {@link #FORWARD} the
 * line sent along is the number of History steps.
 */
public enum DebugOp {
    BREAKPOINT_TOGGLE,
    CONTINUE,
    STEP_INTO,
    STEP_OVER,
    STEP_OUT,
    SLOW_TOGGLE,
    REWIND,
    FORWARD,
    SNAPSHOT
}
