package telretra.common.workshop;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_2624;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraContent;
import telretra.common.arena.ArenaBuilder;
import telretra.common.arena.TelretraArena;
import telretra.common.automaton.MinerEntity;
import telretra.common.content.LoadedContent;
import telretra.compat.world.Compat;
import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.world.BlockPattern;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Region;

/**
 * Builds the Workshop home from its arena's template. A regular build leaves out the template's
 * functional Telretra blocks (except in the {@link #BEACON_REGION}) and keeps the natural floor; the
 * stock build keeps them and adds a miner egg in the chest and a miner in the bay, spawned only
 * when the bay is empty.
 */
public final class Workshop {

  /**
   * Sent to a player who has not used a Workshop Beacon before, once their Workshop is built.
   */
  public static final String WELCOME_KEY = "ui.telretra.workshop.welcome";

  public static final String MISSING_KEY = "ui.telretra.workshop.missing";

  /** Sent when the home cannot fit at the targeted beacon position. */
  public static final String BLOCKED_KEY = "ui.telretra.workshop.blocked";

  /** The arena the Workshop is built from. */
  public static final ContentId ID = ContentId.parse("telretra:workshop");

  /** The spawn point and regions of the arena the Workshop's fixtures are placed by. */
  public static final String BAY_SPAWN = "bay";

  public static final String BAY_REGION = "bay";
  public static final String CHEST_REGION = "chest";
  public static final String BEACON_REGION = "beacon";

  private Workshop() {}

  /** Builds the Workshop from the loaded arena at {@code beacon} as its origin. */
  public static void place(class_3218 level, class_2338 beacon, boolean stock) {
    place(level, beacon, arena(level.method_8503()), stock);
  }

  public static void place(class_3218 level, class_2338 beacon, Arena arena, boolean stock) {
    BlockPattern template = layout(arena);
    Region core = region(arena, BEACON_REGION);
    Region bounds = arena.bounds();
    Map<class_2338, class_2680> naturalFloor = new LinkedHashMap<>();
    // Floor blocks are recorded before the template is placed, so a regular build keeps the ground
    // it stands on.
    if (!stock) {
      for (BlockPos authored : bounds.positions()) {
        class_2338 place = ArenaBuilder.toLevel(beacon, authored);
        class_2680 existing = level.method_8320(place);
        // Only the lowest layer of the bounds is recorded, and only non-replaceable blocks.
        if (authored.y() == bounds.min().y() && !Compat.replaceable(existing)) {
          naturalFloor.put(place, existing);
        }
      }
    }
    ArenaBuilder.placeTemplate(level, beacon, arena, stock ? List.of() : List.of(
        TelretraContent.TERMINAL,
        TelretraContent.MISSION_BOARD,
        TelretraContent.SKILL_TREE,
        TelretraContent.CODEX,
        TelretraContent.WORKSHOP_BEACON));
    // Clear the template's air and, outside a stock build, its Telretra blocks beyond the beacon region.
    for (BlockPos authored : bounds.positions()) {
      BlockState cell = template.blockAt(authored);
      // && binds tighter than ||, so air cells are cleared everywhere, even inside the beacon
      // region; only the Telretra-block clearing is limited to outside it.
      if (cell.isAir() || (!stock && telretra(cell)) && !core.contains(authored)) {
        level.method_8652(ArenaBuilder.toLevel(beacon, authored),
            class_2246.field_10124.method_9564(), 2);
      }
    }
    if (!stock) {
      // The recorded floor is written back after the clearing, overriding template cells on that
      // layer.
      naturalFloor.forEach(
          (place, state) -> level.method_8652(place, state, 2));
      return;
    }
    // The chest's first slot gets a miner egg.
    if (level.method_8321(ArenaBuilder.toLevel(beacon, region(arena, CHEST_REGION).min())) instanceof class_2624 chest) {
      chest.method_5447(0, new class_1799(TelretraContent.MINER_EGG));
    }
    // A miner is spawned in the bay unless one is already there.
    Region bay = region(arena, BAY_REGION);
    class_238 footprint = Compat.fullBlocks(
        ArenaBuilder.toLevel(beacon, bay.min()),
        ArenaBuilder.toLevel(beacon, bay.max()));
    // The bay is checked first so rebuilding the stock Workshop does not add a second miner.
    if (level.method_18467(MinerEntity.class, footprint).isEmpty()) {
      Arena.SpawnPoint spawn = spawn(arena, BAY_SPAWN);
      MinerEntity miner = Compat.summon(TelretraContent.MINER, level);
      if (miner == null) {
        throw new IllegalStateException("Miner entity type cannot be instantiated");
      }
      miner.placeAt(ArenaBuilder.toLevel(beacon, spawn.position()), spawn.facing());
      level.method_8649(miner);
    }
  }

  /**
   * The size of the Workshop arena.
   */
  public static BlockPos size(MinecraftServer server) {
    return arena(server).size();
  }

  /** Whether {@link #place} could fully apply from {@code beacon}. */
  public static boolean fits(class_3218 level, class_2338 beacon) {
    Arena arena = arena(level.method_8503());
    BlockPattern template = layout(arena);
    // A missing structure throws instead of returning false, so callers can report missing content
    // separately from a blocked site.
    if (ArenaBuilder.template(level, arena).isEmpty()) {
      throw new IllegalStateException("No structure " + arena.template() + " for " + ID);
    }
    if (level.method_27983().equals(TelretraArena.key())) {
      // Never inside the Telretra arena dimension.
      return false;
    }
    Region bounds = arena.bounds();
    for (BlockPos authored : bounds.positions()) {
      class_2338 place = ArenaBuilder.toLevel(beacon, authored);
      if (!level.method_24794(place) || !level.method_8477(place)) {
        return false;
      }
      class_2680 existing = level.method_8320(place);
      BlockState cell = template.blockAt(authored);
      // The floor may not hold block entities; above it, cells must be replaceable.
      boolean overwrite = !cell.isAir() && !telretra(cell);
      boolean floor = authored.y() == bounds.min().y();
      // Floor cells only need to be free of block entities, since regular builds restore them;
      // higher cells must be replaceable.
      boolean ok = floor ? !existing.method_31709()
          : Compat.replaceable(existing)
          // A block the template builds also needs its cell free of entities.
          && (!overwrite || level.method_8611(null, class_259.method_1077()
          .method_1096(place.method_10263(), place.method_10264(), place.method_10260())));
      if (!ok) {
        return false;
      }
    }
    return true;
  }

  /** The origin that puts the arena's beacon region at {@code beacon}. */
  public static class_2338 originAround(MinecraftServer server, class_2338 beacon) {
    // Subtracting the beacon region's minimum corner places that corner at the beacon; e.g. offset
    // (3,1,3) from beacon (10,64,10) gives origin (7,63,10).
    BlockPos beaconOffset = region(arena(server), BEACON_REGION).min();
    return beacon.method_10069(-beaconOffset.x(), -beaconOffset.y(), -beaconOffset.z());
  }

  private static Arena arena(MinecraftServer server) {
    return LoadedContent.of(server).arena(ID)
        .orElseThrow(() -> new IllegalStateException("No arena " + ID + " in the loaded content"));
  }

  private static BlockPattern layout(Arena arena) {
    return arena.embeddedLayout()
        .orElseThrow(() -> new IllegalStateException(arena.id() + " has no layout"))
        .pattern();
  }

  private static boolean telretra(BlockState cell) {
    return cell.id().namespace().equals("telretra");
  }

  private static Region region(Arena arena, String name) {
    return arena.region(name).orElseThrow(() ->
        new IllegalStateException(ID + " has no '" + name + "' region"));
  }

  private static Arena.SpawnPoint spawn(Arena arena, String name) {
    return arena.spawn(name).orElseThrow(() ->
        new IllegalStateException(ID + " has no '" + name + "' spawn"));
  }
}
