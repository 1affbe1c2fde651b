package telretra.lang.api;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/** The table of the bot API, from which {@code <telretra/bot.h>} is written. */
public final class ApiFunctions {

  /**
   * One shared set for the functions every model has; the model-specific ones build their own.
   */
  private static final Set<String> EVERY = Set.of("miner", "builder", "farmer");

  /** Every API function, in header order. */
  public static final List<ApiFunctionInfo> ALL = List.of(
      new ApiFunctionInfo("bot_move_forward", "motion", "int bot_move_forward(void)", EVERY),
      new ApiFunctionInfo("bot_turn_left", "motion", "int bot_turn_left(void)", EVERY),
      new ApiFunctionInfo("bot_turn_right", "motion", "int bot_turn_right(void)", EVERY),
      new ApiFunctionInfo("bot_say", "talk", "int bot_say(const char *text)", EVERY),
      new ApiFunctionInfo("bot_emote", "talk", "int bot_emote(int kind)", EVERY),
      new ApiFunctionInfo("bot_dig", "mining", "int bot_dig(void)", Set.of("miner")),
      new ApiFunctionInfo("bot_place", "building", "int bot_place(const char *item)",
          Set.of("builder")),
      new ApiFunctionInfo("bot_use", "farming", "int bot_use(void)", Set.of("farmer")),
      new ApiFunctionInfo("bot_store", "storage", "int bot_store(const char *item, int count)",
          EVERY),
      new ApiFunctionInfo("bot_withdraw", "storage",
          "int bot_withdraw(const char *item, int count)", EVERY),
      new ApiFunctionInfo("bot_look", "sensing", "int bot_look(char *out, int size)", EVERY),
      new ApiFunctionInfo("bot_send", "network", "int bot_send(long to, const char *text)", EVERY),
      new ApiFunctionInfo("bot_receive", "network", "int bot_receive(char *out, int size)",
          EVERY));

  private ApiFunctions() {}

  /** The function called {@code name}, if it is one of the API. */
  public static Optional<ApiFunctionInfo> find(String name) {
    // A linear scan of the table; a name outside it, such as a C library function, gives empty.
    return ALL.stream().filter(info -> info.name().equals(name)).findFirst();
  }

  /** The codex stem of the API function {@code name}; empty for any other name. */
  public static Optional<String> stemOf(String name) {
    // stemOf("bot_dig") is "mining", so its codex module is api.mining.
    return find(name).map(ApiFunctionInfo::stem);
  }
}
