// Stands in for Minecraft's ServerWorld (Yarn server.world.ServerWorld, Mojang ServerLevel).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class class_3218 extends class_1937 implements class_5425 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStates = new class_26();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    /** The server's world under {@code key}. */
    protected class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return this.server;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    public long method_8412() {
        // The seed is always 0 in this stub, whereas Minecraft returns the world's actual seed.
        return 0L;
    }

    public class_3215 method_14178() {
        return this.chunkManager;
    }

    public class_3485 method_14183() {
        return this.server.structureTemplates();
    }

    public @Nullable class_1297 method_14190(UUID uuid) {
        return this.entity(uuid);
    }

    /** Particles are not shown by the stand-in; returns the count asked for. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        // Nothing is sent to players, and the requested count comes back unchanged, whereas
        // Minecraft returns how many players the particle packet reached.
        return count;
    }

    public class_26 method_17983() {
        return this.persistentStates;
    }

    public LongSet method_17984() {
        synchronized (this.forcedChunks) {
            return new LongSet(this.forcedChunks.stream().mapToLong(Long::longValue).toArray());
        }
    }

    /** Forces or releases a chunk; true when that changed anything. */
    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        // Only this set changes here; Minecraft also adds or removes the chunk's forced ticket in
        // the chunk manager and marks the saved forced-chunk state dirty.
        long packed = class_1923.method_8331(chunkX, chunkZ);
        synchronized (this.forcedChunks) {
            return forced ? this.forcedChunks.add(packed) : this.forcedChunks.remove(packed);
        }
    }

    public <T extends class_1297> List<T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : this.entities()) {
            T typed = filter.method_31796(entity);
            if (typed != null && predicate.test(typed)) {
                found.add(typed);
            }
        }
        return found;
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> found = new ArrayList<>();
        for (class_1297 entity : this.entities()) {
            if (entity instanceof class_3222 player && predicate.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    public boolean method_37116(long chunkPos) {
        // Always true in this stub, for every chunk, whereas Minecraft checks the chunk's actual
        // load or ticking state.
        return true;
    }

    public boolean method_37118(class_2338 pos) {
        // Always true here as well, with no check of the position's chunk as the game does.
        return true;
    }

    /** One game tick of this world: its clock, then its entities. The server calls it each tick. */
    @Override
    public void tick() {
        super.tick();
    }

    /** Writes the world into its folder: level.dat (blocks, block entities, entities, forced chunks) and data/*.dat. */
    public void save() {
        Path folder = this.folder();
        class_2487 contents = this.saveContents();
        class_2499 forced = new class_2499();
        for (long chunk : this.method_17984().toLongArray()) {
            forced.add(new class_2503(chunk));
        }
        contents.method_10566("Forced", forced);
        write(folder.resolve("level.dat"), contents);
        for (Map.Entry<String, class_2487> entry : this.persistentStates.save().entrySet()) {
            class_2487 file = new class_2487();
            file.method_10566("data", entry.getValue());
            write(folder.resolve("data").resolve(entry.getKey() + ".dat"), file);
        }
    }

    /** Reads back what {@link #save()} wrote, but the entities; none of it when the world is new. */
    public void load() {
        Path folder = this.folder();
        class_2487 contents = read(folder.resolve("level.dat"));
        if (contents != null) {
            this.loadBlocks(contents);
            for (class_2520 chunk : contents.method_10554("Forced", 4)) {
                long packed = ((class_2514) chunk).number().longValue();
                this.method_17988(class_1923.method_8325(packed), class_1923.method_8332(packed), true);
            }
        }
        Path data = folder.resolve("data");
        if (Files.isDirectory(data)) {
            Map<String, class_2487> states = new HashMap<>();
            try (Stream<Path> files = Files.list(data)) {
                files.filter(file -> file.getFileName().toString().endsWith(".dat")).forEach(file -> {
                    String name = file.getFileName().toString();
                    class_2487 tag = read(file);
                    if (tag != null) {
                        states.put(name.substring(0, name.length() - 4), tag.method_10562("data"));
                    }
                });
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            this.persistentStates.load(states);
        }
    }

    /** Reads back the saved entities; the server calls it once every world has loaded. */
    public void loadEntities() {
        class_2487 contents = read(this.folder().resolve("level.dat"));
        if (contents != null) {
            this.loadEntities(contents);
        }
    }

    /** The world's folder: the world folder for the overworld, else dimensions/namespace/path. */
    private Path folder() {
        Path root = this.server.method_27050(class_5218.field_24188);
        class_2960 id = this.method_27983().method_29177();
        return this.method_27983().equals(class_1937.field_25179) ? root
                : root.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
    }

    static void write(Path file, class_2487 tag) {
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                class_2507.method_10634(tag, out);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static @Nullable class_2487 read(Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            return class_2507.method_10629(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // Stands in for fastutil's LongSet, of which callers read only the array.
    public static final class LongSet {
        private final long[] values;

        LongSet(long[] values) {
            this.values = values;
        }

        public long[] toLongArray() {
            return this.values.clone();
        }
    }
}
