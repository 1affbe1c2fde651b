// Stands in for Minecraft's MinecraftClient (Yarn client.MinecraftClient, Mojang Minecraft): the one client, with
// its open screen, player, world, options and font; the newest instance is the one getInstance returns.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;

import org.jspecify.annotations.Nullable;

public class class_310 implements Executor {
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

    private static @Nullable class_310 instance;

    public @Nullable class_437 field_1755;
    public @Nullable class_746 field_1724;
    public @Nullable class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final File field_1697;

    private final class_1041 window = new class_1041();
    private final class_374 toasts = new class_374();
    private final class_1144 sounds = new class_1144();
    private final class_333 narrator = new class_333();
    private final class_918 items = new class_918();
    private final class_776 blocks = new class_776();
    private final class_898 entities = new class_898();

    @SuppressWarnings("this-escape")
    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    /** Selects the language, as the language screen does, and reloads the translations. */
    public void language(String code) {
        this.field_1690.field_1883 = code;
        class_2477.use(code);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Removes the open screen, then opens {@code screen} at the window's GUI size. */
    public void method_1507(@Nullable class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, this.window.method_4486(), this.window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return this.window;
    }

    /** The local player's connection; null outside a world. */
    public @Nullable class_634 method_1562() {
        return this.field_1724 == null ? null : this.field_1724.field_3944;
    }

    public class_374 method_1566() {
        return this.toasts;
    }

    public class_1144 method_1483() {
        return this.sounds;
    }

    public class_333 method_44713() {
        return this.narrator;
    }

    public class_918 method_1480() {
        return this.items;
    }

    public class_776 method_1541() {
        return this.blocks;
    }

    public class_898 method_1561() {
        return this.entities;
    }

    /** Runs the task at once: the caller is the client thread. */
    @Override
    public void execute(Runnable task) {
        // The game queues the task for the client thread instead of running it on the caller's
        // thread.
        task.run();
    }
}
