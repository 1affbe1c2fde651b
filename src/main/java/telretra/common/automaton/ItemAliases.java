package telretra.common.automaton;

import java.util.Map;

import telretra.content.ContentId;

/**
 * Engine item ids that the level knows under another name. A robot's dig drop carries the dug
 * block's id; for blocks whose item is named differently (crops) this gives the item.
 */
public final class ItemAliases {

    /**
     * Keys are full namespaced ids. The values are bare paths that level() places back into the
     * engine id's namespace.
     */
    private static final Map<String, String> LEVEL = Map.of(
            "minecraft:carrots", "carrot",
            "minecraft:potatoes", "potato",
            "minecraft:beetroots", "beetroot",
            "minecraft:redstone_wire", "redstone");

    private ItemAliases() {}

    /** The level item id for an engine item id; every other id is its own. */
    public static ContentId level(ContentId engineItem) {
        // Only an exact match of the whole id, namespace included, is renamed.
        String alias = LEVEL.get(engineItem.toString());
        // For example, minecraft:carrots becomes carrot in the minecraft namespace. An id with no
        // entry is returned as the same object.
        return alias == null ? engineItem : new ContentId(engineItem.namespace(), alias);
    }
}
