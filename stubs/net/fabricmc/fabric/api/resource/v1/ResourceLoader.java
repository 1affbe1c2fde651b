// Stands in for Fabric API's ResourceLoader: built-in packs that mods ship inside their files.
package net.fabricmc.fabric.api.resource.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

public final class ResourceLoader {
    private static final List<String> PACKS = new CopyOnWriteArrayList<>();

    private ResourceLoader() {
    }

    /** Adds the pack {@code resourcepacks/<path of id>} of {@code mod}; false when the mod has no such folder. */
    public static boolean registerBuiltinPack(class_2960 id, ModContainer mod, PackActivationType activation) {
        boolean found = mod.findPath("resourcepacks/" + id.method_12832()).isPresent();
        if (found) {
            PACKS.add(id.toString());
        }
        return found;
    }

    /** Host side: the ids of the built-in packs, in registration order. */
    public static List<String> packs() {
        return List.copyOf(PACKS);
    }
}
