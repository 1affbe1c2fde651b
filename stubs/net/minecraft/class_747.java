// Stands in for Minecraft's SimpleNamedScreenHandlerFactory (Yarn screen.SimpleNamedScreenHandlerFactory, Mojang SimpleMenuProvider).
package net.minecraft;

public final class class_747 implements class_3908 {
    private final class_1270 factory;
    private final class_2561 title;

    public class_747(class_1270 factory, class_2561 title) {
        this.factory = factory;
        this.title = title;
    }
}
