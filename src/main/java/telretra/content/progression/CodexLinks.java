package telretra.content.progression;

import java.util.Optional;
import java.util.function.Function;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/**
 * The codex entry that explains a diagnostic or fault code, named by the catalogue line
 * {@code codex.link.<code>}.
 */
public final class CodexLinks {

    private CodexLinks() {
    }

    /**
     * @param render a key's text, or the key itself when no catalogue holds it
     * @return the entry, empty when the code has none (the index opens instead)
     */
    public static Optional<ContentId> entryFor(String code, Function<MessageKey, String> render) {
        // A code that cannot form a valid catalogue key has no entry.
        if (!MessageKey.isValid("codex.link." + code)) {
            return Optional.empty();
        }
        try {
            // Text that ContentId.parse rejects leaves the code without an entry.
            return Optional.of(ContentId.parse(render.apply(new MessageKey("codex.link." + code))));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
