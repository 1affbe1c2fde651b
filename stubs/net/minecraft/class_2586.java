// Stands in for Minecraft's BlockEntity (Yarn block.entity.BlockEntity, Mojang BlockEntity).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private @Nullable class_1937 world;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2338 method_11016() {
        return this.field_11867;
    }

    /** {@link #method_11016} under its Mojang name. */
    public class_2338 getBlockPos() {
        return this.field_11867;
    }

    public class_2680 method_11010() {
        return this.cachedState;
    }

    /** Sets the world the block entity sits in. */
    public void method_31662(class_1937 world) {
        this.world = world;
    }

    public @Nullable class_1937 method_10997() {
        return this.world;
    }

    public class_2591<?> method_11017() {
        return this.type;
    }

    /** Marks the block entity changed; the stand-in saves nothing per chunk. */
    public void method_5431() {
    }

    /** Loads saved data. */
    public void method_11014(class_2487 tag) {
    }

    /** Saves data into {@code tag}. */
    protected void method_11007(class_2487 tag) {
    }

    /** A new compound filled by {@link #method_11007}. */
    public class_2487 method_38244() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public class_2487 method_16887() {
        return new class_2487();
    }

    public @Nullable class_2596<class_2602> method_38235() {
        return null;
    }

    /** Stores this block entity's data on the stack, to be read back when it is placed. */
    public void method_38240(class_1799 stack) {
        class_1747.method_38073(stack, this.type, this.method_38244());
    }

    /** Called when the block entity is attached to a loaded world. */
    public void method_10996() {
    }

    /** Attaches the block entity to the world it sits in. */
    void attach(class_1937 world) {
        this.method_31662(world);
        this.method_10996();
    }

    void cachedState(class_2680 state) {
        this.cachedState = state;
    }
}
