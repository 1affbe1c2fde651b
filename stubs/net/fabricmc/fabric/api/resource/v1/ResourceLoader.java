// Stands in for Fabric API's ResourceLoader: built-in packs that mods ship inside their files.
package net.fabricmc.fabric.api.resource.v1;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

public final class ResourceLoader {
    private static final List<Path> PACKS = new CopyOnWriteArrayList<>();

    private ResourceLoader() {
    }

    /** Adds the pack {@code resourcepacks/<path of id>} of {@code mod}; false when the mod has no such folder. */
    public static boolean registerBuiltinPack(class_2960 id, ModContainer mod, PackActivationType activation) {
        Optional<Path> root = mod.findPath("resourcepacks/" + id.method_12832());
        // Activation is ignored here; Fabric API uses it to enable the pack.
        root.ifPresent(PACKS::add);
        return root.isPresent();
    }

    /** Host side: the folders of the built-in packs, in registration order. */
    public static List<Path> packs() {
        return List.copyOf(PACKS);
    }
}
