package telretra.common.automaton;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.i18n.ComponentMessages;
import telretra.common.terminal.ConsoleScreenBlockEntity;
import telretra.compat.world.Compat;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.world.PlayerSession;
import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;

/**
 * The minecraft {@link PlayerSession}: output answers in the player's locale, and input comes
 * from a per-player queue so {@code readLine} never blocks the server thread. A player with their
 * editor open ({@code setEditorOpen}) holds input and receives console text through the console
 * sink.
 *
 * <p>{@code send} off the server thread enqueues instead of dropping, and {@code flush}
 * redelivers in FIFO order.
 */
public final class LevelPlayerSession implements PlayerSession {
    /** How many unread input lines one player may buffer before the oldest is shed. */
    public static final int MAX_QUEUED_LINES = 32;

    /**
     * Static maps are keyed by player UUID and shared by every session. Nothing here synchronizes
     * them, so offer, poll and readLine are expected to run on the server thread.
     */
    private static final Map<UUID, Deque<String>> INPUTS = new HashMap<>();
    private static final Set<UUID> EDITORS = new HashSet<>();

    /**
     * Replaceable through setConsoleSink; it only receives console text for players with the
     * editor open.
     */
    private static BiConsumer<class_3222, ConsoleLine> sink = LevelPlayerSession::chat;

    private final @Nullable UUID owner;
    private final class_3218 level;
    private final MinecraftServer server;
    private final @Nullable UUID automaton;

    /**
     * Deliveries sent off the server thread, waiting for the next flush.
     */
    private final ConcurrentLinkedQueue<Queued> outbox = new ConcurrentLinkedQueue<>();

    /**
     * Every console line delivered through this session: the backfill source for a client
     * console view.
     */
    private final StringBuilder console = new StringBuilder();

    /** A delivery queued off the server thread, replayed by {@link #flush}. */
    private record Queued(MessageKey key, Map<String, Object> arguments) {}

    public LevelPlayerSession(@Nullable UUID owner, class_3218 level) {
        this(owner, level, null);
    }

    /** @param automaton the automaton whose linked console screens mirror output; {@code null} for global sessions. */
    public LevelPlayerSession(@Nullable UUID owner, class_3218 level, @Nullable UUID automaton) {
        this.owner = owner;
        this.level = level;
        this.server = Objects.requireNonNull(level.method_8503());
        this.automaton = automaton;
    }

    /**
     * Marks whether the player's editor is open; editors hold input and get console text
     * through the sink.
     */
    public static void setEditorOpen(UUID player, boolean open) {
        if (open) {
            EDITORS.add(player);
        } else {
            EDITORS.remove(player);
        }
    }

    public static boolean editorOpen(UUID player) {
        return EDITORS.contains(player);
    }

    /**
     * Routes editor console output; the default sink prints it to chat.
     */
    public static void setConsoleSink(BiConsumer<class_3222, ConsoleLine> consoleSink) {
        sink = consoleSink;
    }

    /** Queues one typed line; the oldest entry sheds past the cap. */
    public static void offer(UUID player, String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty()) {
            return;
        }
        Deque<String> queue = INPUTS.computeIfAbsent(player, p -> new ArrayDeque<>());
        // Example: with 32 lines queued, a 33rd drops the oldest, so the newest 32 are kept. Blank
        // lines are never queued.
        if (queue.size() >= MAX_QUEUED_LINES) {
            queue.removeFirst();
        }
        queue.addLast(trimmed);
    }

    /**
     * Appends the given lines to the player's queue as they are, without trimming or the cap.
     */
    public static void preload(UUID player, List<String> lines) {
        // Unlike offer, this can push the queue past MAX_QUEUED_LINES and keep blank lines; the
        // next offer sheds just one line.
        INPUTS.computeIfAbsent(player, p -> new ArrayDeque<>()).addAll(lines);
    }

    /**
     * Pops the oldest queued line, or empty when nothing was typed.
     */
    public static Optional<String> poll(UUID player) {
        Deque<String> queue = INPUTS.get(player);
        if (queue == null) {
            return Optional.empty();
        }
        Optional<String> line = Optional.ofNullable(queue.poll());
        // An emptied queue is removed, so INPUTS holds no empty deques and unread sees an absent
        // queue as empty.
        if (queue.isEmpty()) {
            INPUTS.remove(player);
        }
        return line;
    }

    /**
     * Drops any queued input.
     */
    public static void clear(UUID player) {
        INPUTS.remove(player);
    }

    /**
     * The queued, still-unread lines in FIFO order.
     */
    public static List<String> unread(UUID player) {
        Deque<String> queue = INPUTS.get(player);
        return queue == null ? List.of() : List.copyOf(queue);
    }

    /**
     * Every buffered console line.
     */
    public String console() {
        return console.toString();
    }

    /**
     * Replaces the backfill buffer with earlier console text.
     */
    void seedConsole(String text) {
        console.setLength(0);
        console.append(text);
    }

    public java.util.Optional<UUID> owner() {
        return java.util.Optional.ofNullable(owner);
    }

    public TelretraLocale locale() {
        return player().map(ComponentMessages::locale).orElse(TelretraLocale.EN_US);
    }

    @Override
    public String playerId() {
        // A session with no owner reports an empty player id.
        return owner == null ? "" : owner.toString();
    }

    @Override
    public void send(MessageKey key, Map<String, Object> arguments) {
        // method_18854 checks for the server thread. The arguments are copied so later changes by
        // the caller do not affect the queued delivery.
        if (!server.method_18854()) {
            // Off the server thread: chat, world balloons, and the linked console cells are
            // all server-thread state — queue for the next flush instead of dropping.
            outbox.add(new Queued(key, Map.copyOf(arguments)));
            return;
        }
        // Earlier queued deliveries go out first, so output stays in send order across threads.
        flush();
        deliver(key, arguments);
    }

    /**
     * Redelivers everything queued off-thread, in order. Also runs before every server-thread
     * delivery.
     */
    public void flush() {
        for (Queued queued = outbox.poll(); queued != null; queued = outbox.poll()) {
            deliver(queued.key(), queued.arguments());
        }
    }

    private void deliver(MessageKey key, Map<String, Object> arguments) {
        // Capture runs before routing, so the backfill buffer records console text even when no
        // player is online.
        capture(console, key, arguments);
        boolean consoleText = key.equals(VmExecutionUnit.CONSOLE_KEY);
        // Console text is mirrored to every console screen linked to this automaton.
        if (consoleText && automaton != null) {
            String text = String.valueOf(arguments.get("text"));
            for (ConsoleScreenBlockEntity screen : ConsoleScreenBlockEntity.linkedTo((net.minecraft.server.level.ServerLevel) level, automaton)) {
                screen.append(text);
            }
        }
        player().ifPresent(player -> {
            // For an editor, console text goes only to the sink and not to chat; other keys still
            // go to chat.
            if (consoleText && EDITORS.contains(player.method_5667())) {
                sink.accept(player, new ConsoleLine(String.valueOf(arguments.get("text")), "stderr".equals(arguments.get("stream"))));
                return;
            }
            class_2561 line = ComponentMessages.forPlayer(player).literal(key, arguments);
            // Lines that render empty are not sent, so a message key with no text produces no
            // blank chat line.
            if (!line.getString().isEmpty()) {
                Compat.tell(player, line);
            }
        });
    }

    /** Default console sink: the line as a chat message. */
    private static void chat(class_3222 player, ConsoleLine line) {
        class_2561 text = ComponentMessages.forPlayer(player).literal(
                VmExecutionUnit.CONSOLE_KEY,
                Map.of("text", line.text(), "stream", line.stderr() ? "stderr" : "stdout"));
        if (!text.getString().isEmpty()) {
            Compat.tell(player, text);
        }
    }

    /**
     * Appends the delivered line; only {@code CONSOLE_KEY} carries program text worth
     * replaying.
     */
    public static void capture(StringBuilder console, MessageKey key, Map<String, Object> arguments) {
        if (key.equals(VmExecutionUnit.CONSOLE_KEY)) {
            console.append(String.valueOf(arguments.get("text")));
        }
    }

    @Override
    public Optional<String> readLine() {
        // Reads the static INPUTS map, so calls must come from the server thread; the assertion
        // checks this only when assertions are enabled.
        assert server.method_18854() : "readLine off the server thread";
        return owner == null ? Optional.empty() : poll(owner);
    }

    @Override
    public boolean holdsInput() {
        return owner != null && EDITORS.contains(owner);
    }

    private Optional<class_3222> player() {
        if (owner == null) {
            return Optional.empty();
        }
        // Only players in this session's level are searched, so an owner in another dimension
        // counts as absent.
        List<class_3222> players = level.method_18766(p -> p.method_5667().equals(owner));
        return players.isEmpty() ? Optional.empty() : Optional.of(players.get(0));
    }
}
