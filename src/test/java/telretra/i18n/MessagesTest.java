/*
 * Loads the bundled English and French language JSON files from the classpath into
 * MessageCatalogue objects and formats messages through Messages for a chosen locale. The tests
 * cover argument substitution with singular and plural wording, and that every bundled key
 * formats. They also cover fallback to English for a key French lacks, an empty result for an
 * unknown key, and an exception for an argument of the wrong type. The last test checks MessageKey
 * validity, the vanilla flag, and that TelretraLocale rejects a code it does not know.
 */
package telretra.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class MessagesTest {
    private static final TelretraLocale FR = new TelretraLocale("fr_fr");
    private static final MessageKey LOCKED = new MessageKey("completion.locked_summary");

    /**
     * Reads the bundled file for the locale as UTF-8. If the resource is absent, in is null and
     * readAllBytes throws NullPointerException.
     */
    private static String bundled(TelretraLocale locale) throws IOException {
        try (InputStream in = MessagesTest.class.getResourceAsStream(
                "/assets/telretra/lang/" + locale.code() + ".json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void rendersABundledMessageWithItsArgumentsInEnglishAndFrench() throws IOException {
        List<MessageCatalogue> catalogues = List.of(
                MessageCatalogue.parse(TelretraLocale.EN_US, bundled(TelretraLocale.EN_US)),
                MessageCatalogue.parse(FR, bundled(FR)));
        // count 3 picks the plural English form and count 1 the singular French one, with the
        // number put into the text.
        assertEquals(Optional.of("3 more functions are locked: see the skill tree"),
                Messages.of(catalogues, TelretraLocale.EN_US).format(LOCKED, Map.of("count", 3)));
        assertEquals(Optional.of("1 autre fonction est verrouillée : voir l’arbre de compétences"),
                Messages.of(catalogues, FR).format(LOCKED, Map.of("count", 1)));
    }

    @Test
    void everyBundledIcuPatternParses() throws IOException {
        for (TelretraLocale locale : List.of(TelretraLocale.EN_US, FR)) {
            String json = bundled(locale);
            Messages messages = Messages.of(List.of(MessageCatalogue.parse(locale, json)), locale);
            // Keys are read straight from the JSON object, so every key in the file is formatted
            // with no arguments and must give a value.
            for (String key : JsonParser.parseString(json).getAsJsonObject().keySet()) {
                assertTrue(messages.format(new MessageKey(key)).isPresent(), key);
            }
        }
    }

    @Test
    void fallsBackToEnglishForAKeyMissingInFrench() throws IOException {
        // The French catalogue holds one key only. Every other key must come from the English
        // catalogue in the same list.
        Messages french = Messages.of(List.of(
                MessageCatalogue.parse(TelretraLocale.EN_US, bundled(TelretraLocale.EN_US)),
                MessageCatalogue.parse(FR, "{\"completion.no_signature\": \"Pas de signature\"}")), FR);
        assertEquals(Optional.of("Pas de signature"), french.format(new MessageKey("completion.no_signature")));
        // runtime.compile_warning exists only in English, so the French Messages falls back to it
        // and still substitutes text.
        assertEquals(Optional.of("Warning: unused x"),
                french.format(new MessageKey("runtime.compile_warning"), Map.of("text", "unused x")));
        // A key found in neither catalogue yields an empty Optional rather than an exception.
        assertEquals(Optional.empty(), french.format(new MessageKey("runtime.missing")));
        // Passing the string "three" where the pattern needs a number for count throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> french.format(LOCKED, Map.of("count", "three")));
    }

    @Test
    void keysAreDottedSegmentsAndOnlyMinecraftCategoriesAreVanilla() {
        // Keys are dot-separated segments. A slash, or an empty segment as in "codex..loops" or a
        // trailing dot, makes a key invalid, and the constructor throws for such a key.
        assertTrue(MessageKey.isValid("diag.label.codex"));
        assertFalse(MessageKey.isValid("codex.guide/loops"));
        assertFalse(MessageKey.isValid("codex..loops"));
        assertThrows(IllegalArgumentException.class, () -> new MessageKey("runtime."));
        // Of these keys only the ui. one counts as vanilla; the runtime. and mission. keys do not,
        // even with telretra in the second segment.
        assertTrue(new MessageKey("ui.telretra.codex.about").isVanilla());
        assertFalse(new MessageKey("runtime.snapshot_stale").isVanilla());
        assertFalse(new MessageKey("mission.telretra.first_steps.title").isVanilla());
        // de_de is rejected, while en_us and the fr_fr built above construct without error.
        assertThrows(IllegalArgumentException.class, () -> new TelretraLocale("de_de"));
    }
}
