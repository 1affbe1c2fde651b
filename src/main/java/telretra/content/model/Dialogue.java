package telretra.content.model;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/** Lines a character says in chat, one message key each. */
public record Dialogue(ContentId id, Speaker speaker, List<MessageKey> lines) {

    public Dialogue {
        lines = List.copyOf(Objects.requireNonNullElse(lines, List.of()));
    }

    /** The dialogue shown when {@code mission} opens: {@code <namespace>:<path>/intro}. */
    public static ContentId introOf(ContentId mission) {
        // The namespace is kept and the path gets "/intro" appended, so telretra:act1/loops gives
        // telretra:act1/loops/intro.
        return new ContentId(mission.namespace(), mission.path() + "/intro");
    }

    /** Who speaks; names the {@code dialogue.speaker.<name>} pattern that frames each line. */
    public enum Speaker {
        MENTOR,
        NARRATOR;

        public String jsonName() {
            // The lower-cased name, such as "mentor", under Locale.ROOT.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
