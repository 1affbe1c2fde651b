// Stands in for Minecraft's ServerTask (Yarn server.ServerTask, Mojang TickTask).
package net.minecraft;

public class class_3738 implements Runnable {
    private final int tick;
    private final Runnable task;

    public class_3738(int tick, Runnable task) {
        this.tick = tick;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
