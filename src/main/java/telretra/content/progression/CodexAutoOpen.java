package telretra.content.progression;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.i18n.MessageKey;

/** The codex entry a report offers to open. */
public final class CodexAutoOpen {

    private CodexAutoOpen() {
    }

    /**
     * A success offers the first codex entry it unlocked; a fault offers the entry that explains
     * it.
     */
    public static Optional<ContentId> entryFor(List<ContentReference> firstUnlocks, boolean succeeded,
                                               @Nullable String faultCode, Function<MessageKey, String> render) {
        // A success looks only at the first codex reference, in unlock order; other reference
        // kinds are skipped. A failure without a fault code offers nothing.
        if (succeeded) {
            return firstUnlocks.stream().filter(reference -> reference.kind() == ContentReference.Kind.CODEX)
                    .findFirst().map(ContentReference::target);
        }
        return faultCode == null ? Optional.empty() : CodexLinks.entryFor(faultCode, render);
    }
}
