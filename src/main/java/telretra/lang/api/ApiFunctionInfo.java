package telretra.lang.api;

import java.util.Set;

/**
 * One function of the bot API in {@code <telretra/bot.h>}. Each call suspends the program until
 * the world has done it, then returns 1 on success and 0 on failure.
 *
 * @param name the C name, {@code bot_dig}
 * @param stem the codex module it belongs to ({@code api.<stem>}), {@code mining}
 * @param signature its C prototype without the {@code ;}
 * @param models the automaton models that have it: {@code miner}, {@code builder},
 *     {@code farmer}
 */
public record ApiFunctionInfo(String name, String stem, String signature, Set<String> models) {

  /** Copies the models. */
  public ApiFunctionInfo {
    // The copy is unmodifiable, so later changes to the caller's set do not reach the record; null
    // models are rejected.
    models = Set.copyOf(models);
  }
}
