// Stands in for Minecraft's GameOptions (Yarn client.option.GameOptions, Mojang Options).
package net.minecraft;

public class class_315 {
    public String field_1883 = "en_us";
    public boolean field_1842;
    public boolean field_1866;
    public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory");

    public float method_19343(float fallback) {
        // Always the fallback here; the game may return its own setting.
        return fallback;
    }
}
