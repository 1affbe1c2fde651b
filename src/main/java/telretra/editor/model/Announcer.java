package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The announcer for the stepping loop's narration lines: a bounded queue where announcements pushed
 * while no screen is open survive for the next screen to read, and the more urgent line wins when
 * two are pending.
 *
 * @param <T> the queued announcement form (a translatable component in the client, a key-less
 *     string in the model)
 */
public final class Announcer<T> {
  /**
   * The retained backlog: past it, the least urgent announcement is shed.
   */
  static final int CAP = 8;

  /** The announcement urgencies, most urgent first. */
  public enum Priority {
    /** A fault or overheat stop. */
    FAULT,
    /** A breakpoint or a pause request. */
    PAUSE,
    /** A completed single step or statement. */
    STEP,
    /** Execution entering a function. */
    FOCUS,
    /** Call transitions and ambient notes. */
    INFO
  }

  /**
   * One announcement waiting to be read.
   *
   * @param priority the urgency
   * @param message the queued form
   * @param <T> the queued form
   */
  private record Entry<T>(Priority priority, T message) {
  }

  /** The announcements, in arrival order. Oldest first, bounded by {@link #CAP}. */
  private final List<Entry<T>> queue = new ArrayList<>();

  /**
   * Queues one announcement; past {@link #CAP} the least urgent is dropped (the newest of equal
   * urgency).
   *
   * @param priority the urgency
   * @param message the queued form
   */
  public void say(final Priority priority, final T message) {
    this.queue.add(new Entry<>(priority, message));
    // At most one entry goes past the cap per call, so shedding a single entry brings the queue
    // back to CAP.
    if (this.queue.size() > CAP) {
      int shed = 0;
      for (int i = 1; i < this.queue.size(); i++) {
        // Uses ">=" so a later entry wins a tie: the least urgent entry is shed, and among equals
        // the newest, which keeps the oldest of each urgency.
        if (this.queue.get(i).priority().compareTo(this.queue.get(shed).priority()) >= 0) {
          shed = i;
        }
      }
      this.queue.remove(shed);
    }
  }

  /**
   * Takes the pending announcement to read: the most urgent, the oldest of that urgency.
   *
   * @return the announcement, if any is queued
   */
  public Optional<T> take() {
    if (this.queue.isEmpty()) {
      return Optional.empty();
    }
    int best = 0;
    for (int i = 1; i < this.queue.size(); i++) {
      // Uses a strict "<" so an earlier entry wins a tie: the most urgent entry is read first, and
      // among equals the oldest.
      if (this.queue.get(i).priority().compareTo(this.queue.get(best).priority()) < 0) {
        best = i;
      }
    }
    return Optional.of(this.queue.remove(best).message());
  }
}
