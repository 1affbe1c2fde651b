// Stands in for Minecraft's JsonHelper (Yarn util.JsonHelper, Mojang GsonHelper).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class class_3518 {
    private class_3518() {
    }

    /** The string member {@code key}; throws when it is missing or not a string. */
    public static String method_15265(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        }
        return element.getAsString();
    }

    /** The int member {@code key}, or {@code fallback} when it is missing. */
    public static int method_15282(JsonObject json, String key, int fallback) {
        JsonElement element = json.get(key);
        if (element == null) {
            return fallback;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be an int");
        }
        return element.getAsInt();
    }
}
