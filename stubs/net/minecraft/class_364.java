// Stands in for Minecraft's Element (Yarn client.gui.Element, Mojang GuiEventListener).
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double x, double y, int button) {
        return false;
    }

    default boolean method_25406(double x, double y, int button) {
        return false;
    }

    default boolean method_25403(double x, double y, int button, double dx, double dy) {
        return false;
    }

    default boolean method_25401(double x, double y, double amount) {
        return false;
    }

    default void method_16014(double x, double y) {
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    default boolean method_25405(double x, double y) {
        return false;
    }

    default boolean method_25407(boolean forward) {
        return false;
    }
}
