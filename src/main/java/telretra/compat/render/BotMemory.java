package telretra.compat.render;

import net.minecraft.class_3532;

import org.jspecify.annotations.Nullable;

import telretra.common.automaton.VisualState;

/**
 * Everything the renderer remembers about one miner between frames,
 * so its clocks are plain subtractions from the render age.
 */
public final class BotMemory {
    /** A gap longer than this since the last sighting starts the clocks over. */
    static final float FORGET_TICKS = 10f;
    /** Ticks the walk animation lingers after the bot stops — a short fade-out, not an abrupt cut. */
    private static final float WALK_FADE_TICKS = 3f;

    /**
     * The last reported visual state; a differing report restamps changedAt.
     */
    private VisualState visual;
    /**
     * The cheer flag at the last sighting, kept so the false-to-true edge can be found.
     */
    private boolean cheered;
    /**
     * Render age of the last sighting, used to detect a reset or a long gap.
     */
    private float seenAt;
    /** When {@link #visual} began; the lowest float until it first changes. */
    private float changedAt = -Float.MAX_VALUE;
    /**
     * When cheered last went from false to true; the lowest float until then.
     */
    private float cheeredAt = -Float.MAX_VALUE;
    /** When the rendered bot last moved; the lowest float until it first moves. */
    private float movedAt = -Float.MAX_VALUE;

    private BotMemory(VisualState visual, boolean cheered, float age) {
        this.visual = visual;
        this.cheered = cheered;
        this.seenAt = age;
    }

    /**
     * The successor of {@code last} for a sighting at {@code age}.
     * Clocks survive sightings but start over when the age went back
     * or the miner was unseen too long, and each is stamped only on a
     * change — re-stamping on every report would restart it forever.
     */
    public static BotMemory next(@Nullable BotMemory last, float age, VisualState visual, boolean cheered,
            boolean moved) {
        // A fresh memory keeps every clock at the lowest float, so a miner first seen
        // mid-action shows no change, cheer or walk until one happens.
        BotMemory memory = last == null || age < last.seenAt || age - last.seenAt > FORGET_TICKS
            ? new BotMemory(visual, cheered, age)
            : last;
        // A gap of exactly FORGET_TICKS still continues the memory; a gap of 10.5 ticks starts it
        // over.
        if (memory.visual != visual) {
            memory.visual = visual;
            memory.changedAt = age;
        }
        // Only a false-to-true edge stamps the cheer; a flag that stays set keeps its first
        // stamp.
        if (cheered && !memory.cheered) {
            memory.cheeredAt = age;
        }
        // Stored even when it falls to false, so the next rise stamps again.
        memory.cheered = cheered;
        // A bot that just moved restarts the walk clock; standing still lets it fade.
        if (moved) {
            memory.movedAt = age;
        }
        // Updated last, so the next call measures its gap from this sighting.
        memory.seenAt = age;
        // A continued memory is last itself, changed in place. Callers must keep the returned
        // object.
        return memory;
    }

    public VisualState visual() {
        return visual;
    }

    /**
     * With changedAt at the lowest float, this difference overflows to positive infinity,
     * which still reads as long ago.
     */
    public float sinceChange(float age) {
        return age - changedAt;
    }

    /**
     * Huge for a memory that has never seen a cheer, so it reads as long ago.
     */
    public float sinceCheer(float age) {
        return age - cheeredAt;
    }

    /**
     * Linear fade from the last movement: at 1.5 ticks since moving, walk is 1 - 1.5 / 3 =
     * 0.5; from 3 ticks on it clamps to 0.
     */
    public float walk(float age) {
        float walk = 1f - (age - movedAt) / WALK_FADE_TICKS;
        return class_3532.method_15363(walk, 0f, 1f);
    }
}
