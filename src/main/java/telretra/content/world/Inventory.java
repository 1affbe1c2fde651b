package telretra.content.world;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import telretra.content.ContentId;

/** The slots of an entity's or a container's inventory, in slot order. */
public record Inventory(List<ItemStack> slots) {

    public Inventory {
        // An immutable copy that rejects null slots.
        slots = List.copyOf(slots);
    }

    /** How many of each item the slots hold; empty slots are skipped. */
    public Map<ContentId, Integer> counts() {
        // A TreeMap, so the counts come out in item-id order.
        Map<ContentId, Integer> counts = new TreeMap<>();
        for (ItemStack stack : slots) {
            if (!stack.isEmpty()) {
                // Stacks of one item in several slots add up: 64 and 10 stone give 74.
                counts.merge(stack.item(), stack.count(), Integer::sum);
            }
        }
        return counts;
    }

    /** The number of slots, empty ones included. */
    public int size() {
        return slots.size();
    }
}
