// Stands in for Minecraft's AbstractNbtNumber (Yarn nbt.AbstractNbtNumber, Mojang NumericTag).
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    /** The value as a boxed number. */
    abstract Number number();

    @Override
    public class_2514 method_10707() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == this.getClass() && ((class_2514) other).number().equals(this.number());
    }

    @Override
    public int hashCode() {
        return this.number().hashCode();
    }

    @Override
    public String toString() {
        return this.number().toString();
    }
}
