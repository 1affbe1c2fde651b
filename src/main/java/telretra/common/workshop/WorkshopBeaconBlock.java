/*
 * Guards and performs the Workshop build for a placed beacon. On the server, a non-creative
 * placer's placement first asks Workshop whether the arena fits around the origin that puts its
 * beacon region at the clicked position. A misfit or missing content yields a message and a null
 * state, so the block is not placed. Once placed, the Workshop is built around that same origin,
 * in stock form for a creative placer. A player with no recorded use of this beacon then gets the
 * welcome message and a first-run log entry.
 */
package telretra.common.workshop;

import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_4970;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.automaton.LevelAutomata;
import telretra.common.playtest.PlaytestLog;
import telretra.compat.base.TelretraBlock;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.content.world.BlockPos;

/** Builds the Workshop around itself when placed. */
public final class WorkshopBeaconBlock extends TelretraBlock {

  public WorkshopBeaconBlock(class_4970.class_2251 settings) {
    super(settings, WorkshopBeaconBlock::new);
  }

  @Override
  public @Nullable class_2680 method_9605(class_1750 context) {
    class_2680 placed = super.method_9605(context);
    // On the client, and for a creative placer, the plain state is returned with no fit check; the
    // stock build is applied after placement instead.
    if (!(context.method_8045() instanceof class_3218 level) || stock(context.method_8036())) {
      return placed;
    }
    MinecraftServer server = level.method_8503();
    class_2561 refusal;
    try {
      BlockPos size = Workshop.size(server);
      if (Workshop.fits(level, Workshop.originAround(server, context.method_8037()))) {
        return placed;
      }
      // The height shown is one less than the arena's, so a size of 9 by 5 by 9 reads 9, 4, 9.
      refusal = Texts.translatable(Workshop.BLOCKED_KEY, size.x(), size.y() - 1, size.z());
    } catch (IllegalStateException missing) {
      TelretraMod.LOGGER.warn("A Workshop Beacon was refused: {}", missing.getMessage());
      refusal = Texts.translatable(Workshop.MISSING_KEY);
    }
    if (context.method_8036() instanceof class_3222 player) {
      Compat.tell(player, refusal);
      player.field_7512.method_34252();
    }
    return null;
  }

  @Override
  public void method_9567(
      class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
    super.method_9567(level, pos, state, placer, stack);
    if (!(level instanceof class_3218 serverLevel)) {
      return;
    }
    // A failure here returns before the welcome, so no welcome or first-run entry follows a
    // Workshop that did not build.
    try {
      Workshop.place(serverLevel, Workshop.originAround(serverLevel.method_8503(), pos), stock(placer));
    } catch (IllegalStateException missing) {
      TelretraMod.LOGGER.warn("The Workshop Beacon at {} could not build: {}", pos, missing.getMessage());
      if (placer instanceof class_3222 player) {
        Compat.tell(player, Texts.translatable(Workshop.MISSING_KEY));
      }
      return;
    }
    if (placer instanceof class_3222 player
        && player.method_14248().method_15025(class_3468.field_15372.method_14956(method_8389())) == 0) {
      // Welcome a player whose stats show no use of this beacon yet.
      Compat.tell(player, Texts.translatable(Workshop.WELCOME_KEY));
      PlaytestLog.global().firstRun(
          LevelAutomata.tickOf(serverLevel), player.method_5667(), null, "workshop", Map.of());
    }
  }

  /** A creative-mode placer gets the stock Workshop, built without a fit check. */
  private static boolean stock(@Nullable class_1297 placer) {
    return placer instanceof class_1657 player && player.method_31549().field_7477;
  }
}
