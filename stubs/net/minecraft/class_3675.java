// Stands in for Minecraft's InputUtil (Yarn client.util.InputUtil, Mojang InputConstants): no key is held.
package net.minecraft;

public final class class_3675 {
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {
    }

    public static boolean method_15987(long window, int keyCode) {
        return false;
    }

    public static final class class_306 {
        private final int code;

        class_306(int code) {
            this.code = code;
        }

        public int method_1444() {
            return this.code;
        }
    }
}
