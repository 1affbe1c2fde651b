// Stands in for Minecraft's EntityType (Yarn entity.EntityType, Mojang EntityType).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public final class class_1299<T extends class_1297> {
    // The vanilla entities the stand-in makes itself.
    static final class_1299<class_1542> ITEM = new class_1299<>((type, world) -> null, 0.25F, 0.25F, "minecraft:item");
    static final class_1299<class_3222> PLAYER = new class_1299<>((type, world) -> null, 0.6F, 1.8F, "minecraft:player");

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final String id;

    private class_1299(class_4049<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    /** A new entity of this type in {@code world}; it is not added to the world. */
    public @Nullable T method_5883(class_1937 world) {
        return this.factory.create(this, world);
    }

    float width() {
        return this.width;
    }

    float height() {
        return this.height;
    }

    /** "entity.namespace.path". */
    String translationKey() {
        return "entity." + this.id.replace(':', '.');
    }

    @Override
    public String toString() {
        return this.id;
    }

    // Stands in for EntityType.Builder (Mojang EntityType.Builder).
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /**
         * Drops group, unlike Minecraft, which stores it on the built type.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Drops interval, unlike Minecraft, which keeps it for tracking updates.
         */
        public class_1300<T> method_27300(int interval) {
            return this;
        }

        /** The type, under the id "namespace:path". */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(this.factory, this.width, this.height, id);
        }
    }

    // Stands in for EntityType.EntityFactory (Mojang EntityType.EntityFactory).
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
