// Stands in for Minecraft's Util (Yarn util.Util, Mojang Util).
package net.minecraft;

import java.util.concurrent.Executor;

public final class class_156 {
    private class_156() {
    }

    /** Monotonic milliseconds. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The background worker: runs each task at once on the calling thread. */
    public static Executor method_18349() {
        // Runs the task inline here; Minecraft's worker runs it on a background thread pool.
        return Runnable::run;
    }
}
