package telretra.common.quest;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/** The completion record of one player, a value. Immutable; game reads it, nobody writes it. */
public record QuestState(SortedSet<String> done, SortedSet<String> codex) {

  /**
   * One shared empty value; safe to share because the constructor wraps both sets as unmodifiable.
   */
  private static final QuestState EMPTY =
      new QuestState(new TreeSet<>(), new TreeSet<>());

  /**
   * Every state copies and sorts its sets, so no caller-held collection can change a state
   * afterwards.
   */
  public QuestState {
    done = sorted(done);
    codex = sorted(codex);
  }

  public static QuestState empty() {
    return EMPTY;
  }

  public boolean done(String quest) {
    return done.contains(quest);
  }

  /**
   * The state after completing {@code quest} and reading {@code codex}. Completing twice changes
   * nothing that looks different: it is the same set either way.
   */
  public QuestState with(String quest, Collection<String> codex) {
    // Works on copies: this state stays as it was, and the result is a new value.
    var doneNow = new TreeSet<>(done);
    doneNow.add(quest);
    var codexNow = new TreeSet<>(this.codex);
    codexNow.addAll(codex);
    return new QuestState(doneNow, codexNow);
  }

  /**
   * A TreeSet drops duplicates and keeps strings in natural order.
   */
  private static SortedSet<String> sorted(Collection<String> strings) {
    var copy = new TreeSet<String>();
    copy.addAll(strings);
    return Collections.unmodifiableSortedSet(copy);
  }
}
