package telretra.common.automaton;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.LongSupplier;

import telretra.content.runtime.BudgetPolicy;

/**
 * The global {@linkplain BudgetPolicy budget} as wall-clock time.
 *
 * <p>This policy wraps the scheduler's {@linkplain #execute(Runnable) executor},
 * timing each slice's run whatever thread takes it. Every {@value #WINDOW_TICKS}
 * ticks the mean spend per tick feeds back: over budget, the returned
 * {@linkplain #effectiveBudget cycle budgets} move proportionally down (floored at
 * a sixteenth of the nominal budget); well under budget, they climb back,
 * doubling per window up to the nominal budget.
 *
 * <p>A zero global budget disables the feedback: the policy stays at the
 * nominal budget.
 */
public final class WallClockBudget implements BudgetPolicy, Executor {

    /** Ticks between feedback decisions. */
    public static final int WINDOW_TICKS = 20;

    /** The floor scale, out of {@code 1024}: no program ever drops below a sixteenth. */
    public static final long FLOOR = 64;

    /** The unity scale, out of {@code 1024}: the nominal budget itself. */
    public static final long SCALE_ONE = 1024;

    /** Measures each delegated slice's run. */
    private final SliceTimer timer;

    /** The spend ceiling per tick, in nanoseconds; zero disables the feedback. */
    private long budgetNanos;

    /**
     * The current scale, out of {@link #SCALE_ONE}, applied to the nominal
     * budget; moves only at window boundaries so it never shifts mid-window.
     */
    private long scale = SCALE_ONE;

    /** Spend accumulated over the current window. */
    private long windowNanos;

    /** Ticks accumulated over the current window. */
    private int windowTicks;

    /** Measured ticks spent below unity. */
    private long throttledTicks;

    /** The last completed tick's measured spend, in nanoseconds. */
    private long lastTickNanos;

    /** The nominal budget scaled by the current scale, never below one cycle. */
    @Override
    public long effectiveBudget(long nominalBudget, long previousTickCycles) {
        // Unity skips the multiply, so an unthrottled policy never risks overflow on a large
        // nominal budget.
        if (scale == SCALE_ONE) {
            return nominalBudget;
        }
        // For example, a nominal 10000 at scale 64 gives 625; multiplyExact throws instead of
        // silently wrapping on a huge nominal budget.
        return Math.max(1, Math.multiplyExact(nominalBudget, scale) / SCALE_ONE);
    }

    /** Measures a slice's run and delegates it: a duration decorator over one wrapped executor. */
    private record SliceTimer(LongSupplier nanos, Executor delegate, LongAdder spent) implements Executor {
        /** Wraps the slice so its run's nanoseconds are added to {@linkplain #spent()}. */
        @Override
        public void execute(Runnable slice) {
            // The clock is read on the thread that runs the slice, so queueing delay in the
            // delegate is not counted.
            delegate.execute(() -> {
                long started = nanos.getAsLong();
                try {
                    slice.run();
                } finally {
                    // Recorded in finally so a slice that throws still charges its time to the
                    // tick.
                    spent.add(nanos.getAsLong() - started);
                }
            });
        }
    }

    /**
     * @param budgetNanos the spend ceiling per tick, in nanoseconds; zero
     *                    disables the feedback
     * @param nanos the monotonic nanoseconds clock
     * @param delegate the executor that actually runs the slices
     */
    public WallClockBudget(long budgetNanos, LongSupplier nanos, Executor delegate) {
        if (budgetNanos < 0) {
            throw new IllegalArgumentException("Negative global budget " + budgetNanos);
        }
        this.budgetNanos = budgetNanos;
        this.timer = new SliceTimer(nanos, delegate, new LongAdder());
    }

    /** Delegates the slice through the measuring decorator. */
    @Override
    public void execute(Runnable slice) { timer.execute(slice); }

    /** Sets the spend ceiling; zero turns the feedback off and resets the scale and window. */
    public void setBudgetNanos(long budgetNanos) {
        if (budgetNanos < 0) {
            throw new IllegalArgumentException("Negative global budget " + budgetNanos);
        }
        this.budgetNanos = budgetNanos;
        // Resetting the scale here means re-enabling the feedback later starts from the nominal
        // budget with an empty window.
        if (budgetNanos == 0) {
            scale = SCALE_ONE;
            windowNanos = 0;
            windowTicks = 0;
        }
    }

    /** The spend ceiling per tick, in nanoseconds. */
    public long budgetNanos() {
        return budgetNanos;
    }

    /** The current scale, out of {@link #SCALE_ONE}; unity when nothing is measured. */
    public long scale() {
        return scale;
    }

    /** Whether the feedback has throttled the nominal budget down. */
    public boolean throttled() {
        return scale < SCALE_ONE;
    }

    /** Ticks measured below unity so far. */
    public long throttledTicks() {
        return throttledTicks;
    }

    /**
     * The last completed tick's measured spend, in nanoseconds; zero before the
     * first tick completes.
     */
    public long lastTickNanos() {
        return lastTickNanos;
    }

    /** Folds one completed tick's spend into the window and adjusts at its boundary. */
    public void endTick() {
        // Read-and-clear: the one accumulator the slices feed is drained
        // here, so the window math below and a sampled reading agree.
        long tickNanos = timer.spent().sumThenReset();
        lastTickNanos = tickNanos;
        // With feedback off, the tick is still sampled for lastTickNanos but never enters the
        // window.
        if (budgetNanos == 0) {
            return;
        }
        if (scale < SCALE_ONE) {
            ++throttledTicks;
        }
        windowNanos += tickNanos;
        ++windowTicks;
        if (windowTicks < WINDOW_TICKS) {
            return;
        }
        // The divisor is the full window length because the early return above guarantees exactly
        // that many ticks have accumulated.
        long average = windowNanos / WINDOW_TICKS;
        if (average > budgetNanos) {
            // Proportional cut: scale 1024 with an average of 2 ms against a 1 ms budget gives
            // 512, but never below 64.
            scale = Math.max(FLOOR, scale * budgetNanos / average);
        } else if (average < budgetNanos * 3 / 4 && scale < SCALE_ONE) {
            // Doubling from the floor reaches unity in four windows: 64, 128, 256, 512, 1024.
            scale = Math.min(SCALE_ONE, scale * 2);
        }
        // Only the window totals are cleared; throttledTicks keeps counting across windows.
        windowNanos = 0;
        windowTicks = 0;
    }
}
