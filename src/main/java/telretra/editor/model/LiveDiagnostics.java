package telretra.editor.model;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.Marker;

/// The client's own analysis of the text being typed: an edit waits a few quiet ticks, then one
/// analysis at a time runs on the worker, and its diagnostics are handed to the client thread
/// unless the text changed meanwhile
public final class LiveDiagnostics {
    /// The quiet ticks after an edit before it is analysed
    static final int DELAY_TICKS = 5;

    /// The last analysis handed over
    ///
    /// @param text    the text analysed
    /// @param markers its diagnostics
    public record Delivered(String text, List<Marker> markers) {
    }

    private final Function<String, List<Marker>> analyse;
    private final Executor worker;
    private final Executor clientThread;
    private final Consumer<List<Marker>> deliver;
    /**
     * The shown code touches these only from `edited`, `tick` and `handOver`, and `handOver` runs
     * through `clientThread`.
     */
    private @Nullable String pending;
    private @Nullable String latest;
    private int wait;
    private boolean running;
    /**
     * This is volatile because `lastDelivered` can be read from another thread than the one that
     * writes it.
     */
    private volatile @Nullable Delivered delivered;

    /// @param analyse      the analysis, run on the worker
    /// @param worker       the worker
    /// @param clientThread runs the hand-over on the client thread
    /// @param deliver      takes the diagnostics, on the client thread
    public LiveDiagnostics(final Function<String, List<Marker>> analyse, final Executor worker,
                           final Executor clientThread, final Consumer<List<Marker>> deliver) {
        this.analyse = analyse;
        this.worker = worker;
        this.clientThread = clientThread;
        this.deliver = deliver;
    }

    /// @return daemon threads for the worker, so an open editor never keeps the game from closing
    public static ThreadFactory workerThreads() {
        return runnable -> {
            final Thread thread = new Thread(runnable, "Telretra live diagnostics");
            thread.setDaemon(true);
            return thread;
        };
    }

    /// The text changed
    ///
    /// @param text the new text
    public void edited(final String text) {
        this.pending = text;
        this.latest = text;
        // Every edit restarts the countdown, so steady typing delays the analysis.
        this.wait = LiveDiagnostics.DELAY_TICKS;
    }

    /// Counts a tick; starts the analysis of a quiet edit when none is running
    public void tick() {
        final String text = this.pending;
        // The countdown runs only while an edit is pending and no analysis is running. From 5 it
        // reaches 0 on the fifth tick.
        if (text == null || this.running || --this.wait > 0) {
            return;
        }
        // This is cleared before the run starts, so an edit made during the run sets it again and
        // is analysed afterwards.
        this.pending = null;
        this.running = true;
        try {
            this.worker.execute(() -> {
                final List<Marker> markers = this.analyse.apply(text);
                // The analysis runs on the worker. The result goes back through the client thread.
                this.clientThread.execute(() -> this.handOver(text, markers));
            });
        } catch (final RejectedExecutionException closed) {
            // The worker was shut down with the screen.
            this.running = false;
        }
    }

    /// @return the last analysis handed over
    public Optional<Delivered> lastDelivered() {
        return Optional.ofNullable(this.delivered);
    }

    private void handOver(final String text, final List<Marker> markers) {
        // This is cleared even for a stale result, so the next pending edit can start.
        this.running = false;
        // A result for text that has since changed is dropped.
        if (text.equals(this.latest)) {
            // The copy is kept for `lastDelivered`, while `deliver` gets the analysis's own list.
            this.delivered = new Delivered(text, List.copyOf(markers));
            this.deliver.accept(markers);
        }
    }
}
