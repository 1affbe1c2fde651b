// Stands in for Minecraft's WorldSavePath (Yarn util.WorldSavePath, Mojang LevelResource).
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    public static final class_5218 field_24186 = new class_5218("datapacks");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** The folder under the world folder. */
    String relativePath() {
        return this.relativePath;
    }
}
