// Stands in for Minecraft's GameEvent (Yarn world.event.GameEvent, Mojang GameEvent).
package net.minecraft;

public class class_5712 {
    // Stands in for GameEvent.Emitter (Mojang GameEvent.Context).
    public record class_7397(class_1297 sourceEntity, class_2680 affectedState) {
    }
}
