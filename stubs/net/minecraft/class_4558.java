// Stands in for Minecraft's AbstractCriterion (Yarn advancement.criterion.AbstractCriterion, Mojang SimpleCriterionTrigger).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public abstract class class_4558<T extends class_195> implements class_179<T> {
    // Per player: the conditions of advancements not yet granted, and those granted.
    private final Map<UUID, List<T>> tracked = new ConcurrentHashMap<>();
    private final Map<UUID, List<T>> granted = new ConcurrentHashMap<>();

    /** Reads the optional "player" predicate, then the trigger's own fields. */
    public T method_27853(JsonObject json, class_5257 parser) {
        JsonElement player = json.get("player");
        return this.method_27854(json, player == null ? class_2048.class_5258.EMPTY : new class_2048.class_5258(player), parser);
    }

    protected abstract T method_27854(JsonObject json, class_2048.class_5258 player, class_5257 parser);

    /** Grants every condition tracked for the player that passes {@code predicate}. */
    protected void method_22510(class_3222 player, Predicate<T> predicate) {
        List<T> open = this.tracked.get(player.method_5667());
        if (open == null) {
            return;
        }
        synchronized (open) {
            List<T> met = new ArrayList<>();
            for (T conditions : open) {
                // Only the predicate is tested here; Minecraft also tests each condition's player
                // predicate first, which this stub skips.
                if (predicate.test(conditions)) {
                    met.add(conditions);
                }
            }
            open.removeAll(met);
            this.granted.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).addAll(met);
        }
    }

    /** Watches {@code conditions} for the player until a trigger grants them. */
    public void track(class_3222 player, T conditions) {
        this.tracked.computeIfAbsent(player.method_5667(), k -> new ArrayList<>()).add(conditions);
    }

    /** The conditions granted to the player, in grant order. */
    public List<T> granted(class_3222 player) {
        return List.copyOf(this.granted.getOrDefault(player.method_5667(), List.of()));
    }
}
