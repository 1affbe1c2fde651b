// Stands in for Minecraft's ClickEvent (Yarn text.ClickEvent, Mojang ClickEvent).
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    // Stands in for ClickEvent.Action (Mojang ClickEvent.Action).
    public enum class_2559 {
        field_11750;
    }
}
