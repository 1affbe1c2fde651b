package telretra.content.sim;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

import telretra.content.world.PlayerSession;
import telretra.i18n.MessageKey;

/** A player that is not there: input comes from a list, what is sent to it goes nowhere. */
public final class RecordingPlayerSession implements PlayerSession {

    private final String playerId;
    private final Queue<String> stdin;

    public RecordingPlayerSession(String playerId) {
        this(playerId, List.of());
    }

    /** @param stdin the lines the program reads, in order */
    public RecordingPlayerSession(String playerId, List<String> stdin) {
        this.playerId = playerId;
        // Copied into a queue so each read takes the next line exactly once, and later changes to
        // the caller's list are not seen.
        this.stdin = new ArrayDeque<>(stdin);
    }

    @Override
    public String playerId() {
        return playerId;
    }

    @Override
    public void send(MessageKey key, Map<String, Object> arguments) {
    }

    @Override
    public synchronized Optional<String> readLine() {
        // Once the lines run out, poll gives null, which becomes an empty Optional.
        return Optional.ofNullable(stdin.poll());
    }

    @Override
    public boolean holdsInput() {
        // No more input will come, so a read with nothing queued ends rather than waits.
        return false;
    }
}
