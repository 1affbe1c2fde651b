/*
 * Loads a content pack folder into sorted in-memory maps, recording a ContentProblem for each bad
 * file instead of stopping. load visits each namespace folder under data, and read loads each
 * entry kind. For each JSON file, read parses it, writes in the id taken from the file's path, and
 * deserializes it with the one shared Gson that gson() configures. After every namespace's entries
 * and translations are read, each mission's bot spawns are checked against the loaded arenas, and
 * the problems are sorted. The getters return the pack's own maps and list, not copies.
 */
package telretra.content.pack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import telretra.content.ContentId;
import telretra.content.ContentProblem;
import telretra.content.model.Arena;
import telretra.content.model.AutomatonDefinition;
import telretra.content.model.CodexEntry;
import telretra.content.model.ContentReference;
import telretra.content.model.Dialogue;
import telretra.content.model.Mission;
import telretra.content.model.Objective;
import telretra.content.model.Quest;
import telretra.content.model.SkillTreeNode;
import telretra.content.model.Snippet;
import telretra.content.world.BlockPattern;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.i18n.MessageCatalogue;
import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;
import telretra.i18n.text.TextSource;
import telretra.lang.profile.LanguageProfile;

/**
 * One content pack folder: {@code data/<namespace>/telretra/<kind>/<path>.json} gives the entry
 * {@code <namespace>:<path>}; files the entries name (starters, snippets, examples) lie under
 * the same content root, long texts under {@code texts/<locale>/<key>.md}, and translations in
 * {@code assets/<namespace>/lang/<locale>.json}. A pack on a jar file system is read the same way.
 */
public final class ContentPack {

    /** Enum constants written in lower case. */
    private static final TypeAdapterFactory ENUMS = new TypeAdapterFactory() {
        // Gson asks this factory about every type; returning null for a non-enum passes the type
        // on, so only enums get the lower-case reading.
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (!raw.isEnum()) {
                return null;
            }
            // Locale.ROOT keeps upper-casing the same under any default locale, so reach always
            // becomes REACH.
            return (TypeAdapter<T>) text(name -> {
                try {
                    return Enum.valueOf((Class) raw, name.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    // The message quotes the raw text; text() then wraps it in a
                    // JsonParseException carrying the JSON path, from which problem derives a
                    // pointer.
                    throw new IllegalArgumentException("unknown value '" + name + "'", e);
                }
            });
        }
    };

    /**
     * gson() registers ENUMS, which is declared above, so it is already set when this static field
     * is initialised.
     */
    private static final Gson GSON = gson();
    /**
     * Picks out the JSON path that text() or Gson writes into a message, such as path
     * $.objectives[2].region.
     */
    private static final Pattern GSON_PATH = Pattern.compile("path (\\$[^\\s]*)");

    private final Path root;
    /**
     * TreeMaps keyed by ContentId, so entries iterate in sorted id order whatever order the file
     * system lists files in.
     */
    private final Map<ContentId, Mission> missions = new TreeMap<>();
    private final Map<ContentId, Quest> quests = new TreeMap<>();
    private final Map<ContentId, CodexEntry> codexEntries = new TreeMap<>();
    private final Map<ContentId, SkillTreeNode> skillNodes = new TreeMap<>();
    private final Map<ContentId, Snippet> snippets = new TreeMap<>();
    private final Map<ContentId, AutomatonDefinition> automata = new TreeMap<>();
    private final Map<ContentId, Arena> arenas = new TreeMap<>();
    private final Map<ContentId, Dialogue> dialogues = new TreeMap<>();
    private final Map<ContentId, Set<ContentId>> targets = new TreeMap<>();
    /**
     * Keyed by the profile's full id string, such as ns:name, because load stores id.toString().
     */
    private final Map<String, LanguageProfile> profiles = new TreeMap<>();
    /**
     * Filled in namespace order, and within a namespace en_us before fr_fr.
     */
    private final List<MessageCatalogue> catalogues = new ArrayList<>();

    private ContentPack(Path root) {
        this.root = root;
    }

    /** A loaded pack and what was wrong in it; entries with an error are left out. */
    public record Loaded(ContentPack pack, List<ContentProblem> problems) {
        public Loaded {
            problems = List.copyOf(problems);
        }
    }

    /** A group of blocks or items an objective or quest can name at once. */
    private record TargetGroup(List<ContentId> values) {
    }

    /** Reads the pack at {@code root}. */
    public static Loaded load(Path root) {
        // Entries from every namespace go into the same pack, so the missions map holds all
        // namespaces' missions side by side.
        ContentPack pack = new ContentPack(root);
        List<ContentProblem> problems = new ArrayList<>();
        // Namespaces are read in sorted name order; without a data folder the pack is empty and no
        // problem is recorded.
        for (String namespace : children(root.resolve("data"))) {
            Path content = pack.contentRoot(namespace);
            pack.read(content, namespace, "automata", AutomatonDefinition.class, pack.automata, problems);
            pack.read(content, namespace, "arenas", Arena.class, pack.arenas, problems);
            pack.read(content, namespace, "missions", Mission.class, pack.missions, problems);
            pack.read(content, namespace, "quests", Quest.class, pack.quests, problems);
            pack.read(content, namespace, "codex", CodexEntry.class, pack.codexEntries, problems);
            pack.read(content, namespace, "skills", SkillTreeNode.class, pack.skillNodes, problems);
            pack.read(content, namespace, "snippets", Snippet.class, pack.snippets, problems);
            pack.read(content, namespace, "dialogues", Dialogue.class, pack.dialogues, problems);
            // Target groups go into a local map first and are then stored as sets, so duplicate
            // members collapse.
            Map<ContentId, TargetGroup> groups = new TreeMap<>();
            pack.read(content, namespace, "targets", TargetGroup.class, groups, problems);
            groups.forEach((id, group) -> pack.targets.put(id, Set.copyOf(group.values())));
            Map<ContentId, LanguageProfile> languageProfiles = new TreeMap<>();
            // Profiles also go into a local map first, so they can be stored under their id
            // string.
            pack.read(content, namespace, "profiles", LanguageProfile.class, languageProfiles, problems);
            languageProfiles.forEach((id, profile) -> pack.profiles.put(id.toString(), profile));
            // Only these two locale files are looked for, and a missing one is skipped without a
            // problem.
            for (String code : List.of("en_us", "fr_fr")) {
                Path file = root.resolve("assets").resolve(namespace).resolve("lang").resolve(code + ".json");
                if (Files.isRegularFile(file)) {
                    try {
                        pack.catalogues.add(MessageCatalogue.parse(new TelretraLocale(code), Files.readString(file)));
                    } catch (IOException | IllegalArgumentException e) {
                        // Translation errors have no JSON pointer; String.valueOf turns a null
                        // message into "null" text.
                        problems.add(ContentProblem.error(pack.relative(file), "", String.valueOf(e.getMessage())));
                    }
                }
            }
        }
        // Runs only after every namespace is read, so a mission's arena is found even if it comes
        // from a later namespace.
        pack.missions.values().forEach(mission -> pack.checkSpawns(mission, problems));
        // Problems are sorted by ContentProblem.ORDER, not left in the order files were read.
        problems.sort(ContentProblem.ORDER);
        return new Loaded(pack, problems);
    }

    /**
     * Returns the live map, so changes a caller makes show up in the pack.
     */
    public Map<ContentId, Mission> missions() {
        return missions;
    }

    public Map<ContentId, Quest> quests() {
        return quests;
    }

    public Map<ContentId, CodexEntry> codexEntries() {
        return codexEntries;
    }

    public Map<ContentId, SkillTreeNode> skillNodes() {
        return skillNodes;
    }

    public Map<ContentId, Snippet> snippets() {
        return snippets;
    }

    public Map<ContentId, AutomatonDefinition> automata() {
        return automata;
    }

    public Map<ContentId, Arena> arenas() {
        return arenas;
    }

    public Map<ContentId, Dialogue> dialogues() {
        return dialogues;
    }

    /** The target groups, by id. */
    public Map<ContentId, Set<ContentId>> targets() {
        return targets;
    }

    /** The language profiles the pack defines, by id. */
    public Map<String, LanguageProfile> profiles() {
        return profiles;
    }

    /** The pack's translations. */
    public List<MessageCatalogue> catalogues() {
        return catalogues;
    }

    /** The folder that the relative file names of {@code namespace}'s entries start from. */
    public Path contentRoot(String namespace) {
        return root.resolve("data").resolve(namespace).resolve("telretra");
    }

    /** The long texts of {@code namespace}: {@code texts/<locale>/<key>.md}. */
    public TextSource texts(String namespace) {
        // The returned source resolves the file on every call, so it sees the files as they are
        // now. A missing file gives empty, and a read failure is rethrown unchecked.
        Path texts = contentRoot(namespace).resolve("texts");
        return (locale, key) -> {
            // For locale code fr_fr and key intro, this reads texts/fr_fr/intro.md under the
            // content root.
            Path file = texts.resolve(locale.code()).resolve(key.value() + ".md");
            try {
                return Files.isRegularFile(file) ? Optional.of(Files.readString(file)) : Optional.empty();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    private <T> void read(Path content, String namespace, String kind, Class<T> type, Map<ContentId, T> into,
                          List<ContentProblem> problems) {
        // A namespace without this kind folder just has no entries of that kind.
        Path folder = content.resolve(kind);
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            // Walks nested folders too, and only the file name is checked. Sorting fixes the order
            // in which files are read and problems are found.
            files = walk.filter(file -> file.getFileName().toString().endsWith(".json")).sorted().toList();
        } catch (IOException e) {
            // If the walk fails, the whole kind is given up with one problem for the folder.
            problems.add(ContentProblem.error(relative(folder), "", String.valueOf(e.getMessage())));
            return;
        }
        for (Path file : files) {
            // Backslashes become slashes so ids are the same on every system:
            // missions/tut/first.json under namespace ns gives the id ns:tut/first.
            String path = folder.relativize(file).toString().replace('\\', '/');
            try {
                // Any exception from here on, including one from building the id, becomes one
                // problem for this file and leaves only this entry out.
                ContentId id = new ContentId(namespace, path.substring(0, path.length() - ".json".length()));
                JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (!json.isJsonObject()) {
                    throw new JsonParseException("not a JSON object");
                }
                // Writes the id into the JSON so the deserialized entry gets it like any other
                // field; an id written in the file is replaced.
                json.getAsJsonObject().addProperty("id", id.toString());
                into.put(id, GSON.fromJson(json, type));
            } catch (IOException | RuntimeException e) {
                problems.add(problem(relative(file), e));
            }
        }
    }

    /** Every bot of a mission must have its spawn in the mission's arena, when this pack holds it. */
    private void checkSpawns(Mission mission, List<ContentProblem> problems) {
        // Null when the mission's arena is not in this pack, and then no spawn is checked.
        Arena arena = arenas.get(mission.arena().id());
        for (int i = 0; i < mission.bots().size(); i++) {
            String spawn = mission.bots().get(i).spawn();
            if (arena != null && arena.spawn(spawn).isEmpty()) {
                // The problem points at the mission's own file, under the pointer of that bot's
                // spawn, such as /bots/1/spawn.
                problems.add(ContentProblem.error(relative(contentRoot(mission.id().namespace())
                                .resolve("missions").resolve(mission.id().path() + ".json")),
                        "/bots/" + i + "/spawn", "no spawn '" + spawn + "' in arena " + arena.id()));
            }
        }
    }

    private static ContentProblem problem(String file, Throwable error) {
        String pointer = "";
        Throwable cause = error;
        // Walks the whole cause chain: the first message with a Gson path gives the pointer, and
        // the innermost cause gives the message.
        for (Throwable t = error; t != null; t = t.getCause()) {
            Matcher path = GSON_PATH.matcher(String.valueOf(t.getMessage()));
            if (pointer.isEmpty() && path.find()) {
                // Turns a path into a JSON pointer: $.objectives[2].region loses the $, becomes
                // .objectives.2.region and then /objectives/2/region.
                pointer = path.group(1).substring(1).replaceAll("\\[(\\d+)]", ".$1").replace('.', '/');
            }
            cause = t;
        }
        return ContentProblem.error(file, pointer, String.valueOf(cause.getMessage()));
    }

    private String relative(Path file) {
        return root.relativize(file).toString().replace('\\', '/');
    }

    private static List<String> children(Path folder) {
        // A missing folder yields no namespaces. A listing failure is thrown, whereas read records
        // it as a problem.
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(folder)) {
            // Any slash in the folder name is removed, so the namespace is the bare folder name.
            return list.filter(Files::isDirectory)
                    .map(path -> path.getFileName().toString().replace("/", ""))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Gson gson() {
        // JSON field names are read in snake_case, so a field expected_output fills
        // expectedOutput. Ids, message keys, references and star conditions are read from strings.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapterFactory(ENUMS)
                .registerTypeAdapter(ContentId.class, text(ContentId::parse))
                .registerTypeAdapter(MessageKey.class, text(MessageKey::new))
                .registerTypeAdapter(ContentReference.class, text(ContentReference::parse))
                .registerTypeAdapter(Mission.Condition.class, text(Mission.Condition::parse))
                .registerTypeAdapter(BlockPos.class, (JsonDeserializer<BlockPos>) (json, type, context) -> {
                    // A position must be an array of exactly three numbers; a wrong length gives a
                    // clear message, and getAsInt throws on non-numbers.
                    JsonArray xyz = json.getAsJsonArray();
                    if (xyz.size() != 3) {
                        throw new JsonParseException("a position is [x, y, z]");
                    }
                    return new BlockPos(xyz.get(0).getAsInt(), xyz.get(1).getAsInt(), xyz.get(2).getAsInt());
                })
                .registerTypeAdapter(Objective.class, (JsonDeserializer<Objective>) (json, type, context) -> {
                    // The type property picks the record class. The same object is then
                    // deserialized as that class, which is registered with no adapter here, so
                    // this adapter does not run again.
                    String kind = json.getAsJsonObject().get("type").getAsString();
                    Class<? extends Objective> objective = switch (kind) {
                        case "reach" -> Objective.Reach.class;
                        case "clear" -> Objective.Clear.class;
                        case "deliver" -> Objective.Deliver.class;
                        case "output" -> Objective.Output.class;
                        case "function_tests" -> Objective.FunctionTests.class;
                        default -> throw new JsonParseException("unknown objective type '" + kind + "'");
                    };
                    return context.deserialize(json, objective);
                })
                .registerTypeAdapter(Arena.Layout.class, (JsonDeserializer<Arena.Layout>) (json, type, context) ->
                        layout(json.getAsJsonObject(), context::deserialize))
                .create();
    }

    /**
     * A layout: {@code layers} from the lowest up, each a list of rows along z, each row a string
     * of cells along x; a cell names a block of the {@code palette}, any other character is air.
     * The first cell sits at {@code origin}, (0, 0, 0) by default.
     */
    private static Arena.Layout layout(JsonObject json,
                                       BiFunction<JsonElement, Type, Object> read) {
        // Origin is optional and is read as a BlockPos, through the adapter above.
        BlockPos origin = json.has("origin") ? (BlockPos) read.apply(json.get("origin"), BlockPos.class)
                : new BlockPos(0, 0, 0);
        // The palette is looked up one character at a time, so a key longer than one character
        // never matches a cell.
        Map<String, String> palette = GSON.fromJson(json.get("palette"), new TypeToken<Map<String, String>>() { }.getType());
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        JsonArray layers = json.getAsJsonArray("layers");
        // The cell in layer y, row z, column x goes to origin.offset(x, y, z), so layers stack
        // upward, rows run along z and characters along x.
        for (int y = 0; y < layers.size(); y++) {
            JsonArray rows = layers.get(y).getAsJsonArray();
            for (int z = 0; z < rows.size(); z++) {
                String row = rows.get(z).getAsString();
                for (int x = 0; x < row.length(); x++) {
                    String block = palette.get(String.valueOf(row.charAt(x)));
                    // A character missing from the palette, such as a space, adds no entry, so
                    // that cell is not listed in the pattern.
                    if (block != null) {
                        blocks.put(origin.offset(x, y, z), new BlockState(ContentId.parse(block)));
                    }
                }
            }
        }
        return new Arena.Layout(new BlockPattern(blocks));
    }

    /** A value written as a string. */
    private static <T> TypeAdapter<T> text(Function<String, T> parse) {
        // nullSafe reads a JSON null as null without calling parse, and writes a null value as
        // JSON null.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(value.toString());
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // nextString also accepts a JSON number and returns its text, so a number is
                // passed to parse as a string.
                String value = in.nextString();
                try {
                    return parse.apply(value);
                } catch (IllegalArgumentException e) {
                    // Puts "at path" and the reader's current path in the message, so problem can
                    // find it and build a pointer.
                    throw new JsonParseException(e.getMessage() + " at path " + in.getPath(), e);
                }
            }
        }.nullSafe();
    }
}
