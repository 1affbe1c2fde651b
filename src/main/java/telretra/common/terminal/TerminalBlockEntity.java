package telretra.common.terminal;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.automaton.MinerEntity;
import telretra.common.automaton.StoredAutomata;
import telretra.common.config.TelretraConfig;
import telretra.common.mirror.MirrorSync;
import telretra.common.persistence.Kept;
import telretra.common.persistence.ProjectData;
import telretra.common.persistence.TelretraCodecs;
import telretra.compat.base.TelretraBlockEntity;
import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;
import telretra.compat.world.Compat;
import telretra.lang.profile.Profiles;

/**
 * Stores an automaton's source files and the miner this terminal is linked to.
 */
public final class TerminalBlockEntity extends TelretraBlockEntity {

  public static final String MAIN_FILE = "main.c";
  public static final String TEMPLATE = """
      #include <telretra/bot.h>

      int main(void) {
        bot_say("Hello, Telretra!");
        bot_move_forward();
        return 0;
      }
      """;

  /** The on-disk schema of the file map this build reads. */
  public static final int SCHEMA_VERSION = 1;

  /** The data key linking this terminal to an automaton. */
  public static final String LINK_KEY = "telretra_automaton";

  private static final String SCHEMA_KEY = "telretra_schema_version";

  /** The project's files, sorted by path. */
  private final TreeMap<String, String> files = new TreeMap<>();
  private String profile = Profiles.SANDBOX.id();
  /** The miner this terminal programs once explicitly bound; {@code null} means unbound. */
  private @Nullable UUID linked;

  /**
   * Non-null when the stored project could not be loaded and is kept raw. Every edit is then
   * refused so the stored payload is written back unchanged.
   */
  private Kept.@Nullable Raw<ProjectData> rawFiles;

  /** The stored schema of {@link #rawFiles}, re-written verbatim with their payload. */
  private int rawVersion;

  /**
   * The block entities of {@code kind} in loaded chunks within range of {@code centre}.
   */
  public static <T extends class_2586> List<T> around(class_3218 level, class_2338 centre, Class<T> kind) {
    var found = new ArrayList<T>();
    int range = 16;
    // Coordinates are shifted right by 4 to get chunk indices; a range of 16 spans up to three
    // chunks per axis, e.g. x=8 covers chunks -1 to 1.
    for (long chunkX = (centre.method_10263() - range) >> 4;
        chunkX <= (centre.method_10263() + range) >> 4; chunkX++) {
      for (long chunkZ = (centre.method_10260() - range) >> 4;
          chunkZ <= (centre.method_10260() + range) >> 4; chunkZ++) {
        // Only already loaded chunks are returned; a null chunk is skipped rather than loaded.
        var chunk = level.method_14178().method_21730((int) chunkX, (int) chunkZ);
        if (chunk == null) {
          continue;
        }
        for (class_2586 entity : chunk.method_12214().values()) {
          if (kind.isInstance(entity)) {
            found.add(kind.cast(entity));
          }
        }
      }
    }
    return found;
  }

  /** How far from the block a miner is looked for. */
  public static final double MINER_RANGE = 16.0;

  /** The file count at which a project without {@link #MAIN_FILE} is no longer loaded. */
  public static final int MAX_FILES = 8;

  public TerminalBlockEntity(class_2338 position, class_2680 blockState) {
    super(TelretraContent.TERMINAL_BLOCK_ENTITY, position, blockState);
    files.put(MAIN_FILE, TEMPLATE);
  }

  /** A sorted snapshot the IDE can render without mutating the terminal. */
  public SortedMap<String, String> files() {
    return new TreeMap<>(files);
  }

  public String text(String path) {
    return files.getOrDefault(path, "");
  }

  public String profile() {
    return profile;
  }

  public void setProfile(String id) {
    profile = id;
  }

  /** The nearest miner to this terminal. */
  public Optional<MinerEntity> nearestMiner(class_3218 level) {
    return nearestMiner(level, field_11867);
  }

  /**
   * The nearest miner to {@code centre}.
   */
  public static Optional<MinerEntity> nearestMiner(class_3218 level, class_2338 centre) {
    return nearestMiner(level, centre, miner -> true);
  }

  /**
   * The nearest miner within range that passes {@code filter}; ties go to the lower entity id.
   */
  public static Optional<MinerEntity> nearestMiner(class_3218 level, class_2338 centre, Predicate<MinerEntity> filter) {
    class_243 reference = class_243.method_24953(centre);
    return Compat.entities(level, MinerEntity.class,
            new class_238(centre).method_1014(MINER_RANGE), filter)
        .stream()
        .min(Comparator.comparingDouble((MinerEntity miner) -> miner.method_5707(reference))
            .thenComparingInt(class_1297::method_5628));
  }

  /** The miner this terminal is linked to, if any. */
  public Optional<UUID> linkedAutomaton() {
    return Optional.ofNullable(linked);
  }

  public void link(UUID automaton) {
    linked = automaton;
    method_5431();
  }

  /**
   * The running miner the editor should show: the linked miner when it is alive here, nothing
   * while the linked automaton is stored, else the nearest miner, which then becomes the link.
   */
  public Optional<MinerEntity> boundMiner(class_3218 level) {
    // The link wins only while the entity is present in this level and alive.
    if (linked != null
        && level.method_14190(linked) instanceof MinerEntity miner && miner.method_5805()) {
      return Optional.of(miner);
    }
    // A stored automaton keeps its link: returning empty stops the nearest miner from taking over
    // the terminal.
    if (linked != null && StoredAutomata.of(Objects.requireNonNull(level.method_8503())).get(linked).isPresent()) {
      return Optional.empty();
    }
    // No live or stored link: link the nearest miner.
    var nearest = nearestMiner(level);
    nearest.ifPresent(miner -> link(miner.uuid()));
    return nearest;
  }

  /** {@link #boundMiner} for an identified player: another's miner never shadows the player's own. */
  public Optional<MinerEntity> boundMiner(class_3218 level, UUID player) {
    if (linked != null
        && level.method_14190(linked) instanceof MinerEntity miner
        && miner.method_5805() && miner.canControl(player)) {
      return Optional.of(miner);
    }
    // A stored automaton with no recorded owner counts as the player's own and still holds the
    // link.
    if (linked != null
        && StoredAutomata.of(Objects.requireNonNull(level.method_8503())).get(linked)
            .map(kept -> kept.value().flatMap(data -> data.data().owner())
                .map(player::equals).orElse(true))
            .orElse(false)) {
      return Optional.empty();
    }
    // Prefer the nearest miner this player may control.
    var own = nearestMiner(level, field_11867, miner -> miner.canControl(player));
    if (own.isPresent()) {
      link(own.get().uuid());
      return own;
    }
    // Falls back to any nearest miner, which may belong to someone else, when the player controls
    // none in range.
    return boundMiner(level);
  }

  /**
   * The nearest loaded terminal linked to {@code miner}.
   */
  public static Optional<TerminalBlockEntity> linkedTo(class_3218 level, MinerEntity miner) {
    class_2338 reference = miner.blockPos();
    UUID uuid = miner.uuid();
    return around(level, reference, TerminalBlockEntity.class).stream()
        .filter(terminal -> uuid.equals(terminal.linked))
        .min(closestTo(reference));
  }

  /**
   * The terminal {@code player} means by {@code miner}: the one linked to it, or else the nearest
   * unlinked terminal whose nearest miner controllable by {@code player} is {@code miner}; that
   * terminal is then linked to it.
   */
  public static Optional<TerminalBlockEntity> forMiner(class_3218 level, MinerEntity miner, UUID player) {
    var linked = linkedTo(level, miner);
    if (linked.isPresent()) {
      return linked;
    }
    class_2338 reference = miner.blockPos();
    // Only unlinked terminals qualify, and only those whose nearest controllable miner is this
    // one, so two miners never claim the same terminal.
    var fresh = around(level, reference, TerminalBlockEntity.class).stream()
        .filter(terminal -> terminal.linked == null)
        .filter(terminal -> nearestMiner(level, terminal.field_11867, candidate -> candidate.canControl(player))
            .filter(miner::equals).isPresent())
        .min(closestTo(reference));
    fresh.ifPresent(terminal -> terminal.link(miner.uuid()));
    return fresh;
  }

  private static Comparator<TerminalBlockEntity> closestTo(class_2338 reference) {
    // Ties in distance fall back to position order, so the chosen terminal is stable between
    // calls.
    return Comparator.<TerminalBlockEntity>comparingDouble(terminal -> reference.method_10262(terminal.field_11867))
        .thenComparing(terminal -> terminal.field_11867);
  }

  /** Writes a file unless the project is kept raw or the write is refused. */
  public boolean write(String path, String content) {
    if (rawFiles != null
        || FileOperations.refuseWrite(files.keySet(), path, content.length(), TelretraConfig.current()).isPresent()) {
      return false;
    }
    files.put(path, content);
    method_5431();
    notifyMirror(path);
    return true;
  }

  /**
   * Renames a file unless the project is kept raw or the rename is refused.
   */
  public boolean rename(String from, String to) {
    if (rawFiles != null || FileOperations.refuseRename(files.keySet(), from, to).isPresent()) {
      return false;
    }
    // The rename is checked by refuseRename first, so the source is expected to exist;
    // requireNonNull turns a missing one into an exception instead of storing null.
    files.put(to, Objects.requireNonNull(files.remove(from)));
    method_5431();
    // Only the old path is reported, not the new one.
    notifyMirror(from);
    return true;
  }

  /** Deletes a file unless the project is kept raw or the delete is refused. */
  public boolean delete(String path) {
    if (rawFiles != null || FileOperations.refuseDelete(files.keySet(), path).isPresent()) {
      return false;
    }
    files.remove(path);
    method_5431();
    notifyMirror(path);
    return true;
  }

  /**
   * Replaces the whole file map; refused while the project is kept raw or when the new project has
   * no {@link #MAIN_FILE}.
   */
  public boolean replaceFiles(ProjectData project) {
    if (rawFiles != null || !project.files().containsKey(MAIN_FILE)) {
      return false;
    }
    // Every path in either the old or new map is reported, so the mirror also learns of deleted
    // files.
    var touched = new TreeSet<>(files.keySet());
    touched.addAll(project.files().keySet());
    files.clear();
    files.putAll(project.files());
    method_5431();
    touched.forEach(this::notifyMirror);
    return true;
  }

  /** Tells the workspace mirror, when there is one, that {@code path} changed. */
  private void notifyMirror(String path) {
    if (method_10997() instanceof class_3218 level) {
      MirrorSync.of(level.method_8503()).ifPresent(sync -> sync.changed(this, path));
    }
  }

  /** Whether edits are refused because the stored project is kept raw (see {@link #rawFiles}). */
  public boolean projectKeptRaw() {
    return rawFiles != null;
  }

  @Override
  public void method_10996() {
    super.method_10996();
    // Tell the workspace mirror this terminal is back.
    if (method_10997() instanceof class_3218 level) {
      MirrorSync.of(level.method_8503()).ifPresent(sync -> sync.loaded(this));
    }
  }

  /** Whether the project differs from the template or is kept raw. */
  public boolean carriesProject() {
    // Map.of equality compares entries, so a terminal holding exactly the template is not carried
    // and the block drops as an empty terminal.
    return rawFiles != null || !files.equals(Map.of(MAIN_FILE, TEMPLATE));
  }

  // Carried with the block: the project only, not the link.

  @Override
  public boolean carries() {
    return carriesProject();
  }

  @Override
  public void saveCarried(DataOut out) {
    writeProject(out);
  }

  @Override
  public void loadCarried(DataIn in) {
    readProject(in);
  }

  /**
   * The link is read only here, not in loadCarried, so a carried project arrives unlinked.
   */
  @Override
  public void loadData(DataIn in) {
    readProject(in);
    linked = in.get(LINK_KEY, TelretraCodecs.UUID_INTS).orElse(null);
  }

  /**
   * The project half of (de)serialisation, shared by the block's own data and the carried payload.
   */
  private void readProject(DataIn input) {
    var decoded = input.getRoot(ProjectData.MAP_CODEC);
    var stored = input.getInt(SCHEMA_KEY);
    // Cleared first so a block that loads a readable project after an unreadable one accepts edits
    // again.
    rawFiles = null;
    // A project without main.c is only loaded below the file limit; it then gets the template.
    var project = decoded.filter(data -> data.files().containsKey(MAIN_FILE)
        || data.files().size() < MAX_FILES);
    // A payload is kept raw only when a schema version was stored; without one a failed decode
    // simply leaves the current files, so a block that never saved a project keeps its template.
    if (project.isEmpty() && stored.isPresent()) {
      // Not loadable: keep the stored payload raw and refuse every edit.
      rawVersion = stored.get();
      String why = decoded.isPresent()
          ? MAX_FILES + " files and no " + MAIN_FILE
          : rawVersion > SCHEMA_VERSION ? "newer build" : "undecodable project";
      // If the stored schema exists but telretra_files is absent, rawFiles stays null and the
      // in-memory files, usually the template, remain editable.
      rawFiles = input.get("telretra_files", Codec.PASSTHROUGH)
          .map(data -> new Kept.Raw<ProjectData>(data, why)).orElse(null);
      if (rawFiles == null) {
        TelretraMod.LOGGER.warn("Terminal at {}: schema {} without telretra_files, nothing to keep; template applied",
            field_11867, rawVersion);
      } else {
        TelretraMod.LOGGER.warn("Terminal at {}: project kept raw (stored schema {}, this build reads {}; {}),"
                + " read-only until a build that reads it or the block is replaced",
            field_11867, rawVersion, SCHEMA_VERSION, why);
      }
    }
    // Files are replaced wholesale, so a file absent from the stored project does not survive from
    // the constructor's template, except main.c, which is restored below.
    project.ifPresent(v -> {
      files.clear();
      files.putAll(v.files());
      // The IDE always needs its compiler target.
      files.putIfAbsent(MAIN_FILE, TEMPLATE);
    });
  }

  @Override
  public void saveData(DataOut out) {
    writeProject(out);
    out.putNullable(LINK_KEY, TelretraCodecs.UUID_INTS, linked);
  }

  /**
   * Writes the raw payload back verbatim with its stored schema while the project is kept raw
   * (see {@link #rawFiles}); otherwise the file map.
   */
  private void writeProject(DataOut output) {
    // The raw branch writes the stored schema number back, so a newer build still sees its own
    // version and is not misread as schema 1.
    if (rawFiles != null) {
      output.putInt(SCHEMA_KEY, rawVersion);
      output.put("telretra_files", Codec.PASSTHROUGH, rawFiles.data());
    } else {
      output.putRoot(ProjectData.MAP_CODEC, ProjectData.of(files));
    }
  }
}
