package telretra.content.runtime;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

import telretra.content.world.Region;
import telretra.content.world.WorldCommand;

/**
 * One automaton registered with a {@link TickScheduler}: its unit, and what
 * the scheduler knows of its run. The host reads it after each tick and
 * pushes its pause, bounds and step requests before the next.
 */
public final class Automaton {

    /** An action under way: it is applied when {@code remainingTicks} reaches zero. */
    public record PendingAction(WorldCommand command, int durationTicks, int remainingTicks) {}

    private final long actor;
    private final AutomatonModel model;
    private final ExecutionUnit unit;
    /**
     * This is the key in the scheduler's sorted map; it sets both turn order and apply order.
     */
    private final long sequence;

    private AutomatonState state = AutomatonState.RUNNABLE;
    private int exitCode;
    private @Nullable String faultCode;
    private @Nullable PendingAction pending;
    private boolean throttled;
    /**
     * Fed to the BudgetPolicy as the previous slice's spend.
     */
    private long lastSliceCycles;
    private long ticksRun;
    /**
     * Copied from the unit after each slice, not summed here.
     */
    private long totalCycles;
    private long memoryPeakBytes;
    /** Consecutive slices that ended still computing, for the watchdog. */
    private int computingTicks;

    /**
     * Changes from the host take effect on the next tick's turn.
     */
    private boolean paused;
    private @Nullable Region bounds;
    private boolean stepRequested;

    Automaton(long actor, AutomatonModel model, ExecutionUnit unit, long sequence) {
        this.actor = actor;
        this.model = model;
        this.unit = unit;
        this.sequence = sequence;
    }

    /** The host-given number that orders this automaton's work among the others. */
    public long sequence() {
        return sequence;
    }

    public AutomatonState state() {
        return state;
    }

    /** The exit code once {@link AutomatonState#HALTED}. */
    public int exitCode() {
        return exitCode;
    }

    /** The fault code once {@link AutomatonState#FAULTED}. */
    public Optional<String> faultCode() {
        return Optional.ofNullable(faultCode);
    }

    public Optional<PendingAction> pendingAction() {
        return Optional.ofNullable(pending);
    }

    /** Whether the last slice got less than its tier's nominal budget. */
    public boolean throttled() {
        return throttled;
    }

    /** Cycles the last slice spent. */
    public long lastSliceCycles() {
        return lastSliceCycles;
    }

    /** Ticks this automaton ran in, its action counting down or its unit computing; paused ticks are not counted. */
    public long ticksRun() {
        return ticksRun;
    }

    public long totalCycles() {
        return totalCycles;
    }

    public long memoryPeakBytes() {
        return memoryPeakBytes;
    }

    /** A paused automaton neither computes nor counts down its action, except for a requested step. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The box, in world coordinates, outside which its commands are refused; null for none. */
    public void setBounds(@Nullable Region bounds) {
        this.bounds = bounds;
    }

    /** Runs one debugger step on the next tick, even while paused. */
    public void requestStep() {
        stepRequested = true;
    }

    long actor() {
        return actor;
    }

    AutomatonModel model() {
        return model;
    }

    ExecutionUnit unit() {
        return unit;
    }

    boolean paused() {
        return paused;
    }

    @Nullable Region bounds() {
        return bounds;
    }

    /** Whether a step was requested since the last call. */
    boolean takeStep() {
        // The request is used up on the next tick that is not skipped, even when the automaton is
        // not paused. That tick's slice is then a step. While an action counts down, the countdown
        // uses the step up.
        boolean step = stepRequested;
        stepRequested = false;
        return step;
    }

    @Nullable PendingAction pending() {
        return pending;
    }

    void setPending(@Nullable PendingAction pending) {
        this.pending = pending;
    }

    void setState(AutomatonState state) {
        this.state = state;
    }

    void halt(int exitCode) {
        this.state = AutomatonState.HALTED;
        this.exitCode = exitCode;
    }

    void fault(String code) {
        this.state = AutomatonState.FAULTED;
        this.faultCode = code;
    }

    void countTick() {
        // Counted for each turn taken, including countdown turns; skipped paused ticks are not
        // counted.
        ticksRun++;
    }

    /** Records a finished slice's figures. */
    void sliced(boolean throttled, long cycles) {
        this.throttled = throttled;
        this.lastSliceCycles = cycles;
        // Read from the unit, so this tracks the unit's own total rather than a sum of slices.
        this.totalCycles = unit.cycles();
        // Keeps the highest figure seen, even if the unit's own peak drops.
        this.memoryPeakBytes = Math.max(memoryPeakBytes, unit.peakMemoryBytes());
    }

    /** One more slice ended computing; the new count. */
    int computing() {
        // With a 100-tick watchdog, the 100th Running slice in a row overheats the unit.
        return ++computingTicks;
    }

    void rested() {
        // Any slice that acts, waits or ends resets the count.
        computingTicks = 0;
    }
}
