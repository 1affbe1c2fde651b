package telretra.common.workshop;

import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import telretra.common.automaton.LevelAutomata;
import telretra.common.playtest.FirstRun;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.ProgressStore;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.progression.PlayerProgress;

/**
 * First-run provisioning: a fresh player gets an empty progress profile and the hub guidance tip,
 * once.
 */
public final class FirstJoin {

  public static final String TIP_KEY = "ui.telretra.hub.tip";

  /** The translation key of the hub keybind whose display name fills the tip. */
  public static final String HUB_KEY = "ui.telretra.hub.key.open";

  private FirstJoin() {}

  /**
   * Logs the join and runs the welcome for a joining player, when the first-run rules apply.
   */
  public static void onJoin(class_3222 player, MinecraftServer server) {
    // The first-run rules decide whether anything is logged or sent; welcome itself only checks
    // for an existing profile.
    if (!FirstRun.applies(server, player)) {
      return;
    }
    long tick = LevelAutomata.tickOf(Levels.of(player));
    PlaytestLog.global().firstRun(tick, player.method_5667(), null, "joined", Map.of());
    welcome(player, tick);
  }

  /**
   * Idempotent: existing profiles are left alone and the tip is sent only for a fresh one.
   *
   * @return whether the player was freshly provisioned
   */
  public static boolean welcome(class_3222 player, long tick) {
    ProgressStore store = ProgressStore.global();
    if (store.has(player)) {
      return false;
    }
    // The profile is stored before the tip is sent, so a second call returns false and never
    // repeats the tip.
    store.set(player, PlayerProgress.empty());
    PlaytestLog.global()
        .firstRun(tick, player.method_5667(), null, "profile", Map.of("level", "novice"));
    Compat.tell(player,
        Texts.translatable(TIP_KEY, Texts.keybind(HUB_KEY)));
    return true;
  }
}
