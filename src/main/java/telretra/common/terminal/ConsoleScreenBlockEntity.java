package telretra.common.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.automaton.MinerEntity;

/**
 * The console screen: holds the lines appended to it, newest last, and the automaton it is linked
 * to. Deliberately dumb: it holds lines, it does not compute them.
 */
public final class ConsoleScreenBlockEntity extends BlockEntity {

  /**
   * Replaced wholesale on load; never null.
   */
  private ScreenLines lines = new ScreenLines();

  /** The automaton linked to this console, if any. */
  private @Nullable UUID linked;

  public ConsoleScreenBlockEntity(BlockPos pos, BlockState state) {
    super(TelretraContent.SCREEN_BLOCK_ENTITY, pos, state);
  }

  /** The lines on screen, in reading order. */
  public List<String> lines() {
    return lines.lines();
  }

  /** The automaton linked to this console, if any. */
  public Optional<UUID> linkedAutomaton() {
    return Optional.ofNullable(linked);
  }

  /** Links this console to an automaton. */
  public void link(UUID automaton) {
    this.linked = automaton;
    // Marks the block entity dirty so the link is saved with the chunk.
    setChanged();
  }

  /**
   * Links to the nearest automaton of this level. Returns whether an automaton was found, so the
   * caller can say so when it was not.
   */
  public boolean linkNearest(ServerLevel level) {
    Optional<MinerEntity> nearest = TerminalBlockEntity.nearestMiner(level, worldPosition);
    // When no miner is found, the current link stays as it was.
    nearest.ifPresent(miner -> link(miner.getUUID()));
    return nearest.isPresent();
  }

  /** Appends a line; the clients are updated only when the lines changed. */
  public void append(String text) {
    // ScreenLines returns false when nothing changed, which spares a setChanged call and a client
    // update.
    if (!lines.append(text)) {
      return;
    }
    setChanged();
    // The level is null before the block entity is placed in a world.
    if (level != null) {
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }
  }

  /** The consoles around {@code automaton} that are linked to it. */
  public static List<ConsoleScreenBlockEntity> linkedTo(ServerLevel level, UUID automaton) {
    // Only an automaton that is loaded as a MinerEntity has a position to search around; otherwise
    // the result is empty.
    if (!(level.getEntity(automaton) instanceof MinerEntity miner)) {
      return List.of();
    }
    List<ConsoleScreenBlockEntity> linked = new ArrayList<>();
    // Only screens around the automaton's current position are found, even if others elsewhere are
    // linked to it.
    for (ConsoleScreenBlockEntity screen : TerminalBlockEntity.around(
        level, miner.blockPosition(), ConsoleScreenBlockEntity.class)) {
      if (automaton.equals(screen.linked)) {
        linked.add(screen);
      }
    }
    return linked;
  }

  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Sends the full saved state, lines and link included, to clients when the chunk loads.
    return saveWithoutMetadata(registries);
  }

  @Override
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    Optional<ScreenLines> decoded = input.read(ScreenLines.MAP_CODEC);
    // A schema version with lines that cannot be decoded is logged; the screen then starts with an
    // empty ring instead of failing to load.
    Optional<Integer> version = input.getInt("telretra_schema_version");
    if (decoded.isEmpty() && version.isPresent()) {
      TelretraMod.LOGGER.info(
          "Screen at {}: lines of schema {} not decodable by this build ({}), ring empty",
          worldPosition,
          version.get(),
          version.get() > ScreenLines.SCHEMA_VERSION ? "newer build" : "undecodable lines");
    }
    // Missing or undecodable lines give an empty ring.
    this.lines = decoded.orElseGet(ScreenLines::new);
    // A missing automaton tag clears any earlier link.
    this.linked = input.read("telretra_automaton", UUIDUtil.CODEC).orElse(null);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    // The ring of lines, and the automaton it is linked to: a world reload keeps both.
    output.store(ScreenLines.MAP_CODEC, lines);
    // storeNullable leaves the key out when nothing is linked, so loading reads that as no link.
    output.storeNullable("telretra_automaton", UUIDUtil.CODEC, linked);
  }
}
