// Stands in for Minecraft's Toast (Yarn client.toast.Toast, Mojang Toast).
package net.minecraft;

public interface class_368 {
    class_369 method_1986(class_4587 matrices, class_374 manager, long startTime);

    enum class_369 {
        field_2209,
        field_2210
    }
}
