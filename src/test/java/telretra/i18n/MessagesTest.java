package telretra.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MessagesTest {
    private static final TelretraLocale FR = new TelretraLocale("fr_fr");
    private static final List<MessageCatalogue> CATALOGUES = List.of(
            MessageCatalogue.parse(TelretraLocale.EN_US, """
                    {"completion.locked_summary": "{count, plural, one {# function} other {# functions}} locked",
                     "completion.no_signature": "No signature"}"""),
            MessageCatalogue.parse(FR, """
                    {"completion.locked_summary": "{count, plural, one {# fonction verrouillée} other {# fonctions verrouillées}}"}"""));

    @Test
    void rendersInTheLocaleWithArgumentsAndFallsBackToEnglish() {
        MessageKey locked = new MessageKey("completion.locked_summary");
        Map<String, Object> three = Map.of("count", 3);
        assertEquals(Optional.of("3 functions locked"),
                Messages.of(CATALOGUES, TelretraLocale.EN_US).format(locked, three));
        Messages french = Messages.of(CATALOGUES, FR);
        assertEquals(Optional.of("3 fonctions verrouillées"), french.format(locked, three));
        assertEquals(Optional.of("No signature"), french.format(new MessageKey("completion.no_signature")));
        assertEquals(Optional.empty(), french.format(new MessageKey("runtime.missing")));
        assertThrows(IllegalArgumentException.class, () -> french.format(locked, Map.of("count", "three")));
    }

    @Test
    void keysAreDottedSegmentsAndVanillaOnesNameTelretraSecond() {
        assertTrue(MessageKey.isValid("diag.label.codex"));
        assertFalse(MessageKey.isValid("codex.guide/loops"));
        assertFalse(MessageKey.isValid("codex..loops"));
        assertThrows(IllegalArgumentException.class, () -> new MessageKey("runtime."));
        assertTrue(new MessageKey("ui.telretra.codex.about").isVanilla());
        assertFalse(new MessageKey("runtime.snapshot_stale").isVanilla());
        assertThrows(IllegalArgumentException.class, () -> new TelretraLocale("de_de"));
    }
}
