// Stands in for Minecraft's Window (Yarn client.util.Window, Mojang com.mojang.blaze3d.platform.Window): a fixed
// 854x480 window at GUI scale 2.
package net.minecraft;

public final class class_1041 {
    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }

    public double method_4495() {
        return 2.0;
    }

    public int method_4506() {
        return 480;
    }

    public long method_4490() {
        return 0L;
    }
}
