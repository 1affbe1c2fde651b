// Stands in for Minecraft's ClickEvent (Yarn text.ClickEvent, Mojang ClickEvent).
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2558 event && event.action == this.action && event.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return 31 * this.action.hashCode() + this.value.hashCode();
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + this.action + ", value='" + this.value + "'}";
    }

    // Stands in for ClickEvent.Action (Mojang ClickEvent.Action).
    public enum class_2559 {
        /**
         * Only one action, where Minecraft's enum has several.
         */
        field_11750;
    }
}
