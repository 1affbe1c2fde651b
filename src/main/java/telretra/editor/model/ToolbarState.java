package telretra.editor.model;

import java.util.EnumSet;
import java.util.Set;

import telretra.common.automaton.VisualState;

/// Which toolbar buttons are active, and what Run does now
///
/// @param run   Run is active
/// @param pause Pause is active
/// @param step  Step is active
/// @param stop  Stop is active
/// @param onRun what pressing Run does
public record ToolbarState(boolean run, boolean pause, boolean step, boolean stop, RunAction onRun) {

    /// What pressing Run does
    public enum RunAction {
        /// Nothing: there is no robot to run on
        NONE,
        /// Moves the caret to the first error instead of sending a broken program
        FOCUS_FIRST_ERROR,
        /// Resumes the paused program
        RESUME,
        /// Sends the program to the robot
        SEND
    }

    /**
     * The states in which the program is running and Pause applies.
     */
    private static final Set<VisualState> BUSY =
        EnumSet.of(VisualState.RUNNING, VisualState.DIGGING, VisualState.WORKING, VisualState.THROTTLED);

    /// @param visual    the robot's shown state
    /// @param present   whether a robot is linked
    /// @param errors    whether the open file has errors
    /// @param inMission whether the terminal is a mission's
    /// @return the toolbar for that state
    public static ToolbarState of(final VisualState visual, final boolean present, final boolean errors,
                                  final boolean inMission) {
        if (!present) {
            return new ToolbarState(false, false, false, false, RunAction.NONE);
        }
        final boolean busy = ToolbarState.BUSY.contains(visual);
        final boolean paused = visual == VisualState.PAUSED;
        // Errors come first: even a paused program has Run move to the first error rather than
        // resume.
        final RunAction onRun = errors ? RunAction.FOCUS_FIRST_ERROR : paused ? RunAction.RESUME : RunAction.SEND;
        // With a robot linked, Run is always active. Step is active only while paused, and Stop
        // while busy or paused.
        return new ToolbarState(true, busy, paused, busy || paused, onRun);
    }
}
