package telretra.content.runtime;

import java.util.concurrent.Executor;

/**
 * How a {@link TickScheduler} runs its slices.
 *
 * @param executor runs the slices of one tick; the scheduler waits for all of them
 * @param watchdogTicks consecutive ticks a unit may compute without acting or
 *                      waiting before it overheats; zero turns the watchdog off
 */
public record SchedulerConfig(Executor executor, int watchdogTicks) {

    /** Slices on the calling thread, and the 100-tick watchdog of the default server config. */
    public static SchedulerConfig defaults() {
        // Runnable::run runs every slice inline, so world reads go straight to the ports.
        return new SchedulerConfig(Runnable::run, 100);
    }
}
