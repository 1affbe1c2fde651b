// Stands in for Minecraft's WorldSavePath (Yarn util.WorldSavePath, Mojang LevelResource).
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(); // the world folder
    public static final class_5218 field_24186 = new class_5218(); // datapacks

    private class_5218() {
    }
}
