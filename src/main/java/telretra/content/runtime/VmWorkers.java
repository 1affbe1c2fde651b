package telretra.content.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The worker threads program slices run on. */
public final class VmWorkers {

    /** One worker per spare core, at most four (a plain choice). */
    public static final int DEFAULT_SIZE =
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 1));

    private VmWorkers() {
    }

    /** A fixed pool of {@code size} daemon threads named {@code Telretra-VM-n}. */
    public static ExecutorService newPool(int size) {
        // Numbering starts at 1 and is kept per pool, so every pool has its own Telretra-VM-1.
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(size, runnable -> {
            Thread thread = new Thread(runnable, "Telretra-VM-" + count.incrementAndGet());
            // Daemon threads, so an idle pool never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
    }
}
