// Stands in for Fabric Loader's ModContainer: a loaded mod, its metadata and its files.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A mod whose files are under {@code root} (where its fabric.mod.json is). */
public final class ModContainer {
    private final ModMetadata metadata;
    private final Path root;

    public ModContainer(ModMetadata metadata, Path root) {
        this.metadata = metadata;
        this.root = root;
    }

    public ModMetadata getMetadata() {
        return this.metadata;
    }

    /** The file or folder at {@code file} inside the mod, if there is one. */
    public Optional<Path> findPath(String file) {
        Path path = this.root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
