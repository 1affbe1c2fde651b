package telretra.content.world;

import java.util.List;

/** Text messages between automata, addressed by entity id. */
public interface NetworkChannel {

    /** Queues {@code payload} for {@code recipient}; {@code false} when refused. */
    boolean send(long sender, long recipient, String payload);

    /** Takes the messages waiting for {@code recipient}, oldest first. */
    List<NetworkMessage> poll(long recipient);

    /** One delivered message. */
    record NetworkMessage(long sender, String payload) {}
}
