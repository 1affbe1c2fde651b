package telretra.content.world;

import java.util.Map;
import java.util.Optional;

import telretra.i18n.MessageKey;

/** The player a program runs for: where its messages go and its input comes from. */
public interface PlayerSession {

    /**
     * Empty input from readLine together with holdsInput false means no line will come.
     */
    String playerId();

    /** Sends a message to the player; may be called off the host's main thread. */
    void send(MessageKey key, Map<String, Object> arguments);

    /** The next line the player typed, if one is waiting. */
    Optional<String> readLine();

    /** Whether the player can still type input, so a read should wait rather than end. */
    boolean holdsInput();
}
