// Stands in for Minecraft's NbtString (Yarn nbt.NbtString, Mojang StringTag).
package net.minecraft;

public class class_2519 implements class_2520 {
    private final String value;

    class_2519(String value) {
        this.value = value;
    }

    String value() {
        return this.value;
    }

    @Override
    public class_2519 method_10707() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2519 string && string.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        // Always uses double quotes, unlike Minecraft, which may pick single quotes.
        return '"' + this.value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
