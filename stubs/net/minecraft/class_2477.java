// Stands in for Minecraft's Language (Yarn util.Language, Mojang Language).
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;

public abstract class class_2477 {
    /** The entries of the game's own en_us that the mod's screens use. */
    private static final Map<String, String> GAME = Map.of("options.generic_value", "%s: %s", "options.on", "ON",
            "options.off", "OFF", "gui.narrate.button", "%s button", "gui.narrate.tab", "%s tab",
            "narrator.position.tab", "Selected tab %s out of %s",
            "narration.tab_navigation.usage", "Press Ctrl and Tab to switch between tabs", "gui.advancements", "Advancements",
            "item.minecraft.bread", "Bread", "item.minecraft.paper", "Paper");

    private static class_2477 INSTANCE = new class_2477(load("en_us")) {
    };

    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** Switches to language {@code code}; keys it lacks fall back to en_us. */
    static void use(String code) {
        Map<String, String> translations = load("en_us");
        translations.putAll(load(code));
        INSTANCE = new class_2477(translations) {
        };
    }

    /** The text in display order: its characters with their styles (no bidirectional reordering). */
    public class_5481 method_30934(class_5348 text) {
        return text instanceof class_2561 rich ? rich.method_30937() : ordered(text.getString(), class_2583.field_24360);
    }

    /** The translation of {@code key}, or the key itself. */
    String translate(String key) {
        return this.translations.getOrDefault(key, key);
    }

    /** A plain string in one style, as ordered text. */
    static class_5481 ordered(String text, class_2583 style) {
        return visitor -> {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!visitor.accept(i, style, codePoint)) {
                    return false;
                }
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    /**
     * The string entries of /assets/telretra/lang/{code}.json on the classpath, then of assets/<namespace>/lang/{code}.json
     * in each registered built-in pack (later packs win); none where absent.
     */
    private static Map<String, String> load(String code) {
        // Only the GAME entries stand in for the game's own en_us; any other game key translates
        // to itself, and other languages get no game entries of their own.
        Map<String, String> translations = new HashMap<>(code.equals("en_us") ? GAME : Map.of());
        try (InputStream in = class_2477.class.getResourceAsStream("/assets/telretra/lang/" + code + ".json")) {
            if (in != null) {
                read(new InputStreamReader(in, StandardCharsets.UTF_8), translations);
            }
            for (Path pack : ResourceLoader.packs()) {
                if (Files.isDirectory(pack.resolve("assets"))) {
                    try (Stream<Path> namespaces = Files.list(pack.resolve("assets"))) {
                        for (Path lang : namespaces.sorted().map(ns -> ns.resolve("lang/" + code + ".json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(lang)) {
                                read(reader, translations);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return translations;
    }

    private static void read(Reader reader, Map<String, String> translations) {
        if (JsonParser.parseReader(reader) instanceof JsonObject object) {
            object.entrySet().forEach(entry -> {
                if (entry.getValue().isJsonPrimitive()) {
                    translations.put(entry.getKey(), entry.getValue().getAsString());
                }
            });
        }
    }
}
