// Stands in for Minecraft's Block (Yarn block.Block, Mojang Block).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

public class class_2248 extends class_4970 implements class_1935 {
    // Every state of every block, in creation order: the index is the state's raw id.
    private static final List<class_2680> STATE_IDS = new ArrayList<>();
    private static final Map<class_2680, Integer> RAW_IDS = new ConcurrentHashMap<>();
    // The item of each block, filled by the BlockItem constructor.
    static final Map<class_2248, class_1792> ITEMS = new ConcurrentHashMap<>();

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    @SuppressWarnings("this-escape")
    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>();
        this.method_9515(builder);
        this.field_10647 = builder.build((manager, values) -> new class_2680(this, cast(manager), values));
        this.defaultState = this.field_10647.method_11664();
        // Every constructed block gets ids here, in construction order; Minecraft numbers only
        // registered blocks, in registry order.
        synchronized (STATE_IDS) {
            for (class_2680 state : this.field_10647.states()) {
                RAW_IDS.put(state, STATE_IDS.size());
                STATE_IDS.add(state);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static class_2689<class_2248, class_2680> cast(class_2689<?, class_2680> manager) {
        return (class_2689<class_2248, class_2680>) manager;
    }

    public class_2680 method_9564() {
        return this.defaultState;
    }

    protected void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return this.field_10647;
    }

    /** The global numeric id of a state. */
    public static int method_9507(class_2680 state) {
        return RAW_IDS.getOrDefault(state, 0);
    }

    /** The state with that numeric id; air for unknown ids. */
    public static class_2680 method_9531(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : class_2246.field_10124.method_9564();
        }
    }

    /** Whether the shape's face on that side is a full square. */
    public static boolean method_9501(class_265 shape, class_2350 side) {
        class_238 box = shape.box();
        // The side is ignored and only a full cube passes, unlike Minecraft, where a bottom slab's
        // bottom face counts.
        return box != null && box.field_1320 - box.field_1323 >= 1.0 && box.field_1325 - box.field_1322 >= 1.0
                && box.field_1324 - box.field_1321 >= 1.0;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public @Nullable class_2680 method_9605(class_1750 context) {
        return this.method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
    }

    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
    }

    /** The item registered for this block, or air. */
    @Override
    public class_1792 method_8389() {
        class_1792 item = ITEMS.get(this);
        return item != null ? item : class_1799.field_8037.method_7909();
    }

    @Override
    public String toString() {
        return "Block{" + class_2378.field_11146.method_10221(this) + "}";
    }
}
