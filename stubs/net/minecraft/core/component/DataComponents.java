// Stands in for Minecraft's DataComponents (Mojang name): the data component kinds.
package net.minecraft.core.component;

import net.minecraft.class_2487;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /** The stack's own tag. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(
            stack -> stack.method_7969() == null ? null : CustomData.of(stack.method_7969()),
            (stack, data) -> stack.method_7980((class_2487) data.copyTag()));

    private DataComponents() {
    }
}
