// Stands in for Minecraft's PersistentState (Yarn world.PersistentState, Mojang SavedData).
package net.minecraft;

public abstract class class_18 {
    /** Writes the data into {@code tag} and returns it. */
    public abstract class_2487 method_75(class_2487 tag);

    /**
     * Does nothing here; Minecraft flags the data to be saved.
     */
    public void method_80() {
    }
}
