// Stands in for Minecraft's StructureTemplateManager (Yarn structure.StructureTemplateManager, Mojang StructureTemplateManager).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class class_3485 {
    private final Supplier<Path> datapacks;
    private final List<Path> packs = new CopyOnWriteArrayList<>();
    private final Map<class_2960, class_3499> loaded = new ConcurrentHashMap<>();

    /** Templates read from the packs added, then from each pack folder under {@code datapacks}. */
    public class_3485(Supplier<Path> datapacks) {
        this.datapacks = datapacks;
    }

    /** Adds a pack whose data/&lt;namespace&gt;/structure(s)/&lt;path&gt;.nbt files hold templates. */
    public void addPack(Path root) {
        this.packs.add(root);
    }

    /** The template under {@code id}, or empty when no pack has it. */
    public Optional<class_3499> method_15094(class_2960 id) {
        class_3499 known = this.loaded.get(id);
        if (known != null) {
            return Optional.of(known);
        }
        // Reads .nbt files straight from pack folders, earliest pack first, unlike the game, which
        // goes through its resource manager.
        for (Path pack : this.roots()) {
            for (String folder : List.of("structure", "structures")) {
                Path file = pack.resolve("data").resolve(id.method_12836()).resolve(folder).resolve(id.method_12832() + ".nbt");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        class_3499 template = class_3499.read(class_2507.method_10629(in));
                        this.loaded.put(id, template);
                        return Optional.of(template);
                    } catch (IOException ex) {
                        // The game logs a failed read and returns empty instead of throwing.
                        throw new UncheckedIOException(ex);
                    }
                }
            }
        }
        return Optional.empty();
    }

    private List<Path> roots() {
        List<Path> roots = new ArrayList<>(this.packs);
        Path folder = this.datapacks.get();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> children = Files.list(folder)) {
                children.filter(Files::isDirectory).sorted().forEach(roots::add);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return roots;
    }
}
