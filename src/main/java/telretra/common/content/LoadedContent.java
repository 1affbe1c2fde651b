/*
 * Holds, per running server, the packs that server plays and answers lookups across them in pack
 * order. reload reads each root, reusing the built-in pack object when a root matches its folder,
 * logs problems and stores the result in a shared map keyed by server; of returns that entry or a
 * built-in-only fallback, and forget drops it. Single-id lookups take the first pack holding the
 * id, and whole maps are merged with putIfAbsent, so an earlier pack always shadows a later one.
 * The mission order is computed once, at construction.
 */
package telretra.common.content;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraMod;
import telretra.common.terminal.ProgramCompiler;
import telretra.content.ContentId;
import telretra.content.ContentProblem;
import telretra.content.ContentProblemRenderer;
import telretra.content.model.Arena;
import telretra.content.model.AutomatonDefinition;
import telretra.content.model.Dialogue;
import telretra.content.model.Mission;
import telretra.content.pack.ContentPack;
import telretra.i18n.MessageCatalogue;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;

/**
 * The content a server plays: the built-in pack, then the world's packs. Where two packs hold
 * the same id, the first one wins.
 */
public final class LoadedContent {

    /**
     * Entries stay until forget is called for their server, so each server's content outlives any
     * number of reloads.
     */
    private static final Map<MinecraftServer, LoadedContent> LOADED = new ConcurrentHashMap<>();

    private final List<ContentPack> packs;
    private final MissionOrder missionOrder;

    private LoadedContent(List<ContentPack> packs) {
        // List.copyOf rejects null elements, so every pack handed in must be non-null.
        this.packs = List.copyOf(packs);
        // Built from the merged missions, so a mission id held by two packs is ordered by the
        // first pack's version.
        this.missionOrder = MissionOrder.of(merged(ContentPack::missions).values());
    }

    /** A mission's reference solution: its numbers, -1 when unknown, and its source. */
    public record Reference(long cycles, long ticks, String source) {
    }

    /** Reads every pack at {@code roots} for {@code server}, the built-in one as already loaded. */
    public static LoadedContent reload(MinecraftServer server, List<Path> roots) {
        List<ContentPack> packs = new ArrayList<>();
        for (Path root : roots) {
            // When the built-in root was never located, equals(null) is false and every root is
            // read from disk.
            if (root.equals(BuiltinContent.root().orElse(null))) {
                BuiltinContent.pack().ifPresent(packs::add);
                continue;
            }
            // Every other root is read anew on each reload; a pack with problems is logged and
            // still added.
            ContentPack.Loaded loaded = ContentPack.load(root);
            log(root, loaded.problems());
            packs.add(loaded.pack());
        }
        LoadedContent content = new LoadedContent(packs);
        // Replaces any earlier content of this server.
        LOADED.put(server, content);
        return content;
    }

    /** The folder packs of a world's datapack directory, by name. */
    public static List<Path> worldPackRoots(Path datapackDir) {
        // A missing datapack folder yields no packs rather than an error.
        if (!Files.isDirectory(datapackDir)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(datapackDir)) {
            // Only direct children with a data folder count, and sorting by path makes pack
            // precedence alphabetical when the list goes to reload as is.
            return list.filter(pack -> Files.isDirectory(pack.resolve("data"))).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void forget(MinecraftServer server) {
        LOADED.remove(server);
    }

    /** The server's content; the built-in pack alone before the first reload. */
    public static LoadedContent of(MinecraftServer server) {
        LoadedContent content = LOADED.get(server);
        // The fallback is not stored, so each call before the first reload builds a fresh instance
        // and recomputes the mission order; it is empty when the built-in pack is absent.
        return content != null ? content : new LoadedContent(BuiltinContent.pack().stream().toList());
    }

    static void log(Path root, List<ContentProblem> problems) {
        if (!problems.isEmpty()) {
            TelretraMod.LOGGER.warn("Content pack {}:\n{}", root, new ContentProblemRenderer().renderAll(problems));
        }
    }

    public Optional<Mission> mission(ContentId id) {
        return first(pack -> pack.missions().get(id));
    }

    public Collection<ContentId> missionIds() {
        // Recomputed on every call, in pack order and then each pack's own map order.
        return merged(ContentPack::missions).keySet();
    }

    public MissionOrder missionOrder() {
        return missionOrder;
    }

    public Optional<Arena> arena(ContentId id) {
        return first(pack -> pack.arenas().get(id));
    }

    public Optional<Dialogue> dialogue(ContentId id) {
        return first(pack -> pack.dialogues().get(id));
    }

    public List<ContentPack> packs() {
        return packs;
    }

    public Map<ContentId, AutomatonDefinition> automata() {
        return merged(ContentPack::automata);
    }

    /** The target groups of every pack. */
    public Map<ContentId, Set<ContentId>> targets() {
        return merged(ContentPack::targets);
    }

    /** The packs' translations, then the mod's own. */
    public Messages messages(TelretraLocale locale) {
        List<MessageCatalogue> catalogues = new ArrayList<>();
        packs.forEach(pack -> catalogues.addAll(pack.catalogues()));
        catalogues.addAll(ProgramCompiler.catalogues());
        return Messages.of(catalogues, locale);
    }

    /** The reference solution of {@code mission}, read from the pack that holds the mission. */
    public Optional<Reference> reference(ContentId mission) {
        // The first pack holding the mission decides, the same pack mission() would answer from.
        for (ContentPack pack : packs) {
            Mission found = pack.missions().get(mission);
            if (found == null) {
                continue;
            }
            String file = found.tests().reference();
            // No reference file gives empty at once; later packs are not consulted.
            if (file == null) {
                return Optional.empty();
            }
            try {
                String source = Files.readString(pack.contentRoot(mission.namespace()).resolve(file));
                // Zero or negative counts mean unknown: referenceCycles 0 becomes -1, 350 stays
                // 350.
                return Optional.of(new Reference(known(found.tests().referenceCycles()),
                        known(found.tests().referenceTicks()), source));
            } catch (IOException e) {
                // A missing or unreadable file is logged and treated as no reference.
                TelretraMod.LOGGER.warn("Cannot read the reference {} of {}", file, mission, e);
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    private static long known(long value) {
        return value > 0 ? value : -1;
    }

    private <T> Optional<T> first(Function<ContentPack, T> lookup) {
        // A pack without the id returns null from the lookup, which the filter drops, so the first
        // pack that has it wins.
        return packs.stream().map(lookup).filter(Objects::nonNull).findFirst();
    }

    private <T> Map<ContentId, T> merged(Function<ContentPack, Map<ContentId, T>> part) {
        Map<ContentId, T> merged = new LinkedHashMap<>();
        // putIfAbsent keeps the earliest pack's entry, and LinkedHashMap keeps first-seen order.
        packs.forEach(pack -> part.apply(pack).forEach(merged::putIfAbsent));
        return merged;
    }
}
