// Stands in for blaze3d's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): a model view stack; no GL calls.
package com.mojang.blaze3d.systems;

import net.minecraft.class_4587;

public final class RenderSystem {
    private static final class_4587 MODEL_VIEW = new class_4587();

    private RenderSystem() {
    }

    public static class_4587 getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void applyModelViewMatrix() {
    }

    public static void clear(int mask, boolean mac) {
    }

    /**
     * Empty here; Blaze3D sets the GL scissor box.
     */
    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }
}
