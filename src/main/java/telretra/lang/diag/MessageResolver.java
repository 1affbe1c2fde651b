package telretra.lang.diag;

import java.util.Map;

/** Gives the localised text of a message key, keeping the compiler free of any catalogue. */
@FunctionalInterface
public interface MessageResolver {

  /**
   * The text of {@code key} formatted with {@code arguments}; the key itself when no catalogue
   * holds it.
   */
  String text(String key, Map<String, Object> arguments);
}
