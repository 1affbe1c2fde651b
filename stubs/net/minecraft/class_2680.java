// Stands in for Minecraft's BlockState (Yarn block.BlockState, Mojang BlockState).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Several answers come from the block's material or a fixed value, not from per-block data as in
 * Minecraft.
 */
public class class_2680 extends BlockState {
    private final class_2248 block;
    private final class_2689<class_2248, class_2680> manager;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, class_2689<class_2248, class_2680> manager, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.manager = manager;
        this.values = values;
    }

    public class_3614 method_26207() {
        return this.block.settings().material();
    }

    public class_2248 method_26204() {
        return this.block;
    }

    public boolean method_26215() {
        return this.block.settings().material() == class_3614.AIR;
    }

    /** The block's hardness; negative means unbreakable. */
    public float method_26214(class_1937 world, class_2338 pos) {
        return this.block.settings().hardness();
    }

    /** A full cube for solid blocks, empty otherwise. */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        // Picks the shape by material alone, unlike Minecraft, where each block gives its own
        // shape.
        return this.block.settings().material().solid() ? class_259.method_1077() : class_265.EMPTY;
    }

    public class_3610 method_26227() {
        // Always the empty fluid, unlike Minecraft, where a state can hold a fluid.
        return class_3610.EMPTY;
    }

    public class_2498 method_26231() {
        // Every block sounds like stone here, while Minecraft gives each block its own sounds.
        return class_2498.STONE;
    }

    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    public boolean method_31709() {
        return this.block instanceof class_2237;
    }

    public Collection<class_2769<?>> method_28501() {
        return this.values.keySet();
    }

    /** The value of a property of this block. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    /** The shared state with one value changed. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!this.values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(this.values);
        changed.put(property, value);
        class_2680 state = this.manager.state(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        return state;
    }

    @Override
    public String toString() {
        String id = String.valueOf(class_2378.field_11146.method_10221(this.block));
        return this.values.isEmpty() ? "Block{" + id + "}"
                : "Block{" + id + "}" + this.values.entrySet().stream()
                        .map(e -> e.getKey().method_11899() + "=" + e.getValue())
                        .collect(Collectors.joining(",", "[", "]"));
    }
}
