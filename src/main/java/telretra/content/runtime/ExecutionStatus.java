package telretra.content.runtime;

import telretra.content.world.WorldCommand;

/** How a slice ended. */
public sealed interface ExecutionStatus {

    /** The budget ran out mid-computation; counts towards the watchdog. */
    record Running() implements ExecutionStatus {}

    /** Waiting for input, a sleep or at a debugger stop; the unit is asked again next tick. */
    record Waiting() implements ExecutionStatus {}

    /**
     * The program asks the world for {@code command}, which takes {@code ticks}
     * ticks before its result goes back through {@link ExecutionUnit#complete};
     * zero or less applies it at once.
     */
    record Act(WorldCommand command, int ticks) implements ExecutionStatus {}

    /**
     * Ends the automaton as HALTED with this exit code.
     */
    record Halted(int exitCode) implements ExecutionStatus {}

    /**
     * Ends the automaton as FAULTED with this code.
     */
    record Faulted(String code) implements ExecutionStatus {}
}
