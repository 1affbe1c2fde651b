// Stands in for Minecraft's StatFormatter (Yarn stat.StatFormatter, Mojang StatFormatter).
package net.minecraft;

/**
 * Has no format method, unlike the real formatter.
 */
public interface class_3446 {
    class_3446 field_16975 = new class_3446() { };
    class_3446 field_16979 = new class_3446() { };
}
