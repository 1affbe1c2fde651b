// Stands in for Minecraft's GameEvent (Yarn world.event.GameEvent, Mojang GameEvent).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_5712 {
    public static final class_5712 field_28165 = new class_5712("block_destroy");
    public static final class_5712 field_28164 = new class_5712("block_place");

    private final String name;

    private class_5712(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    // Stands in for GameEvent.Emitter (Mojang GameEvent.Context).
    public record class_7397(@Nullable class_1297 sourceEntity, @Nullable class_2680 affectedState) {
        public static class_7397 method_43286(@Nullable class_1297 source, @Nullable class_2680 state) {
            return new class_7397(source, state);
        }
    }
}
