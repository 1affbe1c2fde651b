package telretra.common.mission;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.arena.TelretraArena;
import telretra.common.automaton.LevelAutomata;
import telretra.common.config.TelretraConfig;
import telretra.common.content.LoadedContent;
import telretra.common.i18n.ComponentMessages;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.ProgressStore;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.model.Dialogue;
import telretra.content.model.Mission;
import telretra.content.progression.PlayerProgress;
import telretra.content.world.BlockPos;
import telretra.i18n.MessageKey;

/**
 * The active missions of one server, at most one per player.
 *
 * <p>Obtained via {@link #of(MinecraftServer)} and dropped by
 * {@link #shutdown(MinecraftServer)}, which suspends the missions in place.
 * Sessions are kept ordered by player id, so iteration over them is
 * deterministic. A session on the player's progress record is restored by
 * {@link #rejoin(class_3222)} at the next login
 * ({@link MissionSession#restoring}).
 */
public final class MissionSessions {

    /** The id matches no loaded mission. */
    public static final String UNKNOWN_KEY = "ui.telretra.mission.unknown";

    /** No arena is available to host the mission. */
    public static final String NO_ARENA_KEY = "ui.telretra.mission.no_arena";

    /** The player is already on a mission; only one may be open at a time. */
    public static final String ALREADY_KEY = "ui.telretra.mission.already_running";

    /** There is no mission. */
    public static final String NONE_KEY = "ui.telretra.mission.none";

    /** Header of the mission list. */
    public static final String LIST_HEADER_KEY = "ui.telretra.mission.list.header";

    /** One line of the mission list: id and title. */
    public static final String LIST_ENTRY_KEY = "ui.telretra.mission.list.entry";

    /** The mission was restored after a disconnect. */
    public static final String RESUMED_KEY = "ui.telretra.mission.resumed";

    /** The mission on the record could not be brought back. */
    public static final String INTERRUPTED_KEY = "ui.telretra.mission.interrupted";

    /** The story is disabled in the config; nothing opens. */
    public static final String STORY_DISABLED_KEY = "ui.telretra.mission.story_disabled";

    /** Prefix of a dialogue speaker's message key. */
    public static final String SPEAKER_PREFIX = "dialogue.speaker.";

    /**
     * One entry per server, keyed by the server object itself; it lives until shutdown removes it,
     * so a server never shut down stays in this map.
     */
    private static final Map<MinecraftServer, MissionSessions> INSTANCES = new HashMap<>();

    private final MinecraftServer server;
    /** Ordered, so iteration is deterministic anywhere it matters. */
    private final TreeMap<UUID, MissionSession> sessions = new TreeMap<>();
    /** Players whose mission ended while they were offline: their record is cleared when they rejoin. */
    private final Set<UUID> pendingClears = new HashSet<>();

    private MissionSessions(MinecraftServer server) {
        this.server = server;
    }

    /** The missions of that server, created at its first use. */
    public static MissionSessions of(MinecraftServer server) {
        // Repeated calls for the same server return the same instance, so every caller shares one
        // session table.
        return INSTANCES.computeIfAbsent(server, MissionSessions::new);
    }

    /** Forgets the server's missions, suspending each of them in place. */
    public static void shutdown(MinecraftServer server) {
        // Removed before suspending, so a later of(server) builds a fresh, empty instance rather
        // than returning the suspended one.
        MissionSessions sessions = INSTANCES.remove(server);
        if (sessions != null) {
            sessions.suspendAll();
        }
    }

    public Optional<MissionSession> of(class_3222 player) {
        // Empty when the player has no session; the key is the player's UUID, as everywhere in
        // this class.
        return Optional.ofNullable(sessions.get(player.method_5667()));
    }

    public List<MissionSession> all() {
        // A copy, so callers and the loops below may end or add sessions while iterating without
        // touching the live map.
        return List.copyOf(sessions.values());
    }

    /** The mission that owns {@code terminal}, if any. */
    public Optional<MissionSession> ownerOf(TerminalBlockEntity terminal) {
        // Linear over all sessions; with ordering by UUID, the first owner in UUID order wins if
        // two ever claim the same terminal.
        return sessions.values().stream()
                .filter(session -> session.owns(terminal))
                .findFirst();
    }

    /**
     * Starts {@code id} for the player on the arena level of this server.
     * Refused - with an explanation - when no arena level exists, the id is
     * unknown, or the player is already on a mission.
     *
     * @return the new session, or empty if none was opened
     */
    public Optional<MissionSession> start(class_3222 player, ContentId id) {
        Optional<class_3218> arena = TelretraArena.level(server);
        if (arena.isEmpty()) {
            Compat.tell(player, Texts.translatable(NO_ARENA_KEY));
            return Optional.empty();
        }
        return start(player, id, arena.get());
    }

    /**
     * Starts {@code id} for {@code player} in {@code level}.
     *
     * @return the new session, or empty if none was opened
     */
    public Optional<MissionSession> start(class_3222 player, ContentId id, class_3218 level) {
        // A dead player gets no mission and no message.
        if (!player.method_5805()) {
            return Optional.empty();
        }
        if (!TelretraConfig.current().storyEnabled()) {
            Compat.tell(player, Texts.translatable(STORY_DISABLED_KEY));
            return Optional.empty();
        }
        LoadedContent content = LoadedContent.of(server);
        ComponentMessages messages = ComponentMessages.forPlayer(player);
        MissionSession current = sessions.get(player.method_5667());
        // Checked before resolving the id, so a player on a mission is told so even when the new
        // id is unknown.
        if (current != null) {   // enforced here, not left to the callers
            Compat.tell(player, Texts.translatable(
                    ALREADY_KEY, title(messages, current.mission())));
            return Optional.empty();
        }
        // Checked after the already-running test, so a player in the arena with a session still
        // hears why; without one this refusal is silent.
        if (Levels.of(player).method_27983().equals(TelretraArena.key())) {
            // Already standing in the arena: no mission is opened from there.
            return Optional.empty();
        }
        // resolve has already told the player why, so nothing more is said here.
        Resolved resolved = resolve(id, player).orElse(null);
        if (resolved == null) {
            return Optional.empty();
        }
        MissionSession session;
        try {
            session = new MissionSession(player, level, resolved.mission(), resolved.arena(),
                    resolved.starter(), title(messages, resolved.mission()));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The mission cannot be placed: report it instead of crashing.
            TelretraMod.LOGGER.warn("Cannot place {} for {}: {}",
                    id, player.method_5667(), e.getMessage());
            // Any placement failure is reported to the player as a missing arena, whatever the
            // exception's cause.
            Compat.tell(player, Texts.translatable(NO_ARENA_KEY));
            return Optional.empty();
        }
        // Registered before the record is written and the intro shown, so a failure in either
        // still leaves the session tracked.
        sessions.put(player.method_5667(), session);
        PlaytestLog.global().firstRun(LevelAutomata.tickOf(level), player.method_5667(),
                id, "mission_opened", Map.of());
        // The session goes on the record, so a disconnect can be recovered from.
        ProgressStore store = ProgressStore.global();
        // Only the session identity is stored; rejoin and restore rebuild the rest from the
        // mission id and the record's origin.
        store.set(player, store.get(player).withSession(session.identity()));
        // No introduction dialogue for the id means no chat lines; the mission still opens.
        content.dialogue(Dialogue.introOf(id)).ifPresent(dialogue -> chatIntro(player, messages, dialogue));
        return Optional.of(session);
    }

    /** A mission with its arena and the path of its first bot's starter, if it has one. */
    private record Resolved(Mission mission, Arena arena, @Nullable Path starter) {
    }

    /**
     * The mission and its arena, warning {@code recipient} where the id does not
     * resolve; with no player given, nothing is said.
     */
    private Optional<Resolved> resolve(ContentId id, @Nullable class_3222 recipient) {
        LoadedContent content = LoadedContent.of(server);
        Optional<Mission> mission = content.mission(id);
        if (mission.isEmpty()) {
            if (recipient != null) {
                Compat.tell(recipient, Texts.translatable(UNKNOWN_KEY, id.toString()));
            }
            return Optional.empty();
        }
        // The arena is the one for the mission's live variant, so a restore resolves the same
        // arena as the original start while that variant is unchanged.
        Optional<Arena> arena = content.arena(mission.get().arenaOf(MissionRun.liveVariant(mission.get())));
        if (arena.isEmpty()) {
            if (recipient != null) {
                Compat.tell(recipient, Texts.translatable(NO_ARENA_KEY));
            }
            return Optional.empty();
        }
        // Resolved against the pack that provides the mission.
        String start = mission.get().bots().get(0).start();
        // Only the first bot's start is used; bots() must not be empty, or get(0) throws. A start
        // with no providing pack leaves the starter null.
        Path starter = start == null ? null
                : content.packs().stream()
                        .filter(pack -> pack.missions().containsKey(id))
                        .findFirst()
                        .map(pack -> pack.contentRoot(id.namespace()).resolve(start))
                        .orElse(null);
        return Optional.of(new Resolved(mission.get(), arena.get(), starter));
    }

    /** Shows the introduction, one chat line per dialogue line. */
    private static void chatIntro(class_3222 player, ComponentMessages messages, Dialogue dialogue) {
        // The speaker key is the prefix plus the speaker's JSON name, for example
        // "dialogue.speaker." followed by that name.
        MessageKey speaker = new MessageKey(SPEAKER_PREFIX + dialogue.speaker().jsonName());
        for (MessageKey line : dialogue.lines()) {
            Compat.tell(player, messages.literal(speaker,
                    Map.of("text", messages.text(line, Map.of()))));
        }
    }

    /**
     * Ends the player's mission and clears its record, at the next rejoin when
     * the player is offline.
     *
     * @return whether a mission was running
     */
    public boolean end(UUID owner, boolean teleportHome) {
        // Removed before ending, so nothing that runs during end can find the session again.
        MissionSession session = sessions.remove(owner);
        if (session == null) {
            return false;
        }
        session.end(teleportHome);
        class_3222 player = server.method_3760().method_14602(owner);
        // The player lookup happens after session.end, which may have moved or affected the
        // player.
        if (player == null) {
            // The player is offline: the record is cleared when they rejoin.
            pendingClears.add(owner);
        } else {
            clearRecord(player);
        }
        return true;
    }

    /**
     * Ends the owner's session but keeps their record, so the mission can be
     * restored at the next login ({@link #rejoin}).
     */
    void abandon(UUID owner) {
        // Unlike end, neither pendingClears nor the record is touched, so rejoin can restore the
        // mission.
        MissionSession session = sessions.remove(owner);
        if (session != null) {
            class_3222 player = server.method_3760().method_14602(owner);
            // Only sent home when still online and in the mission's level.
            session.end(player != null && Levels.of(player).equals(session.level()),
                    INTERRUPTED_KEY);
        }
    }

    /** Suspends every mission in place and forgets the sessions. */
    public void suspendAll() {
        // Sessions are suspended, not ended, and records are left intact, so each can be restored
        // at the next login.
        for (MissionSession session : all()) {
            session.suspend();
        }
        sessions.clear();
    }

    /**
     * Rejoins the player on login: resumes their running session, clears a
     * record ended while they were away, restores an interrupted mission on the
     * arena level, or tells them it was interrupted.
     *
     * @return whether a mission is running for the player
     */
    public boolean rejoin(class_3222 player) {
        return rejoin(player, TelretraArena.level(server).orElse(null));
    }

    /** {@link #rejoin(class_3222)} with the arena level given by the caller. */
    public boolean rejoin(class_3222 player, @Nullable class_3218 arenaLevel) {
        // A pending clear wins over everything else: the record is cleared and nothing is
        // restored, even if a record exists.
        if (pendingClears.remove(player.method_5667())) {
            clearRecord(player);
            return false;
        }
        MissionSession session = sessions.get(player.method_5667());
        if (session != null) {
            // A session still in the table, for example one that ended by reconnecting before
            // being abandoned, is resumed rather than rebuilt.
            session.rejoin(player);
            return true;
        }
        PlayerProgress.Session interrupted = ProgressStore.global().get(player).session();
        // Without a record, this branch is skipped and a disabled story is not mentioned.
        if (interrupted != null && !TelretraConfig.current().storyEnabled()) {
            // Nothing is opened while the story is off, and the record is dropped.
            clearRecord(player);
            Compat.tell(player, Texts.translatable(STORY_DISABLED_KEY));
            return false;
        }
        // With no arena level, restoring is not attempted and the player is only told the mission
        // was interrupted.
        MissionSession restored = interrupted != null && arenaLevel != null
                ? restore(player, interrupted, arenaLevel).orElse(null) : null;
        if (restored != null) {
            sessions.put(player.method_5667(), restored);
            return true;
        }
        if (interrupted != null) {
            // The record is kept, so the mission stays recoverable later.
            String title = LoadedContent.of(server).mission(interrupted.mission())
                    .map(mission -> title(ComponentMessages.forPlayer(player), mission))
                    .orElse(interrupted.mission().toString());
            Compat.tell(player, Texts.translatable(INTERRUPTED_KEY, title));
        }
        return false;
    }

    /**
     * Brings a record back: the mission re-resolved from its id and the slot
     * found from the record's origin. Empty when any of that no longer
     * resolves or the session cannot be restored.
     */
    private Optional<MissionSession> restore(
            class_3222 player, PlayerProgress.Session record, class_3218 level) {
        Resolved resolved = resolve(record.mission(), null).orElse(null);
        BlockPos at = record.origin();
        // The slot is derived from the record's origin block; an origin outside every slot makes
        // the restore fail.
        OptionalInt slot = TelretraArena.slotIndex(new class_2338(at.x(), at.y(), at.z()));
        if (resolved == null || slot.isEmpty()) {
            return Optional.empty();   // the mission or its slot no longer resolves
        }
        try {
            return Optional.of(MissionSession.restoring(
                    player, level, resolved.mission(), resolved.arena(),
                    resolved.starter(), title(ComponentMessages.forPlayer(player), resolved.mission()),
                    slot.getAsInt()));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Failures are logged and end in the interrupted message; the record survives for a
            // later attempt.
            TelretraMod.LOGGER.warn("Cannot restore {} for {} in slot {}: {}",
                    record.mission(), player.method_5667(), slot.getAsInt(), e.getMessage());
            return Optional.empty();
        }
    }

    /** Clears the session on the player's progress record. */
    private static void clearRecord(class_3222 player) {
        ProgressStore store = ProgressStore.global();
        store.set(player, store.get(player).withSession(null));
    }

    /** Reapplies every mission's static crops on {@code level}. */
    public void reconcile(class_3218 level) {
        for (MissionSession session : all()) {
            if (session.level().equals(level)) {
                session.reconcileCrops();
            }
        }
    }

    /** Advances every mission of {@code level} by one tick, in a stable order. */
    public void tickLevel(class_3218 level) {
        // all() copies the ordered map, so tick order follows UUID order and a session ending
        // during its tick does not break the loop.
        for (MissionSession session : all()) {   // already ordered by UUID
            if (session.level().equals(level)) {
                session.tick();
            }
        }
    }

    /** Reveals the next hint of the player's mission, or tells them there is no mission. */
    public void hint(class_3222 player) {
        of(player).ifPresentOrElse(
                MissionSession::revealHint,
                () -> Compat.tell(player, Texts.translatable(NONE_KEY)));
    }

    /** Lists each loaded mission with its title. */
    public void list(class_3222 player) {
        LoadedContent content = LoadedContent.of(server);
        ComponentMessages messages = ComponentMessages.forPlayer(player);
        Compat.tell(player, Texts.translatable(LIST_HEADER_KEY));
        for (ContentId id : content.missionIds()) {
            // A listed id with no mission shows an empty title.
            String title = content.mission(id).map(mission -> title(messages, mission)).orElse("");
            Compat.tell(player, Texts.translatable(LIST_ENTRY_KEY, id.toString(), title));
        }
    }

    /** The mission's title in the player's language. */
    private static String title(ComponentMessages messages, Mission mission) {
        return messages.text(mission.title(), Map.of());
    }
}
