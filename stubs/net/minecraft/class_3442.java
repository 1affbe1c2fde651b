// Stands in for Minecraft's ServerStatHandler (Yarn stat.ServerStatHandler, Mojang ServerStatsCounter).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3442 {
    private final Map<class_3445<?>, Integer> counts = new ConcurrentHashMap<>();

    /** The count of a stat; 0 when never counted. */
    public int method_15025(class_3445<?> stat) {
        return this.counts.getOrDefault(stat, 0);
    }

    void increase(class_3445<?> stat, int amount) {
        this.counts.merge(stat, amount, Integer::sum);
    }
}
