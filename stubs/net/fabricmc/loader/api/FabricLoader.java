// Stands in for Fabric Loader's FabricLoader: the game and config directories and the loaded mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/** The loader of one game directory; the host sets it up with {@link #launch} before any entrypoint runs. */
public final class FabricLoader {
    private static FabricLoader instance = new FabricLoader(Path.of("."), Map.of());

    private final Path gameDir;
    private final Map<String, ModContainer> mods;

    private FabricLoader(Path gameDir, Map<String, ModContainer> mods) {
        this.gameDir = gameDir;
        this.mods = Map.copyOf(mods);
    }

    /** Host side: the game runs in {@code gameDir} with these mods, by id. */
    public static FabricLoader launch(Path gameDir, Map<String, ModContainer> mods) {
        instance = new FabricLoader(gameDir, mods);
        return instance;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getGameDir() {
        return this.gameDir;
    }

    /** {@code config} in the game directory. */
    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }
}
