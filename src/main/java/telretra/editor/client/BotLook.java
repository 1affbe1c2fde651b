package telretra.editor.client;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import telretra.common.automaton.VisualState;
import telretra.content.ContentId;

/**
 * A miner's visual state and reaction clocks, as numbers, plus the kit gear and face frames
 * selected by {@link Kit} and {@link Face}.
 */
public final class BotLook {
    /** Length in ticks of a reaction (cheer or error shake). */
    public static final float REACTION_TICKS = 16f;

    /** Render age in ticks, partial tick included. */
    public float age;
    /**
     * With sinceCheer starting at Float.MAX_VALUE, reacting is false, so a fresh look shows no
     * cheer until a cheer sets the clock.
     */
    public VisualState visual = VisualState.IDLE;
    /** Ticks since {@link #visual} began. */
    public float sinceChange = Float.MAX_VALUE;
    /** Ticks since the last operator cheer. */
    public float sinceCheer = Float.MAX_VALUE;
    /** Walk amount — 1 while the bot just moved, fading over 3 ticks; driven by rendered movement, not the synced flag. */
    public float walk;
    /** The customization kits worn on this bot. */
    public Set<Kit> kits = EnumSet.noneOf(Kit.class);

    /** Kit gear shown on the shell, matched by content id path. */
    public enum Kit {
        /**
         * Constants are matched by their lowercase name against an id's path, so renaming one
         * changes which ids select it.
         */
        MINER, BUILDER, FARMER;

        public static Set<Kit> of(Collection<ContentId> ids) {
            Set<Kit> kits = EnumSet.noneOf(Kit.class);
            // Every id is compared against every kit, so unknown paths are ignored and duplicate
            // ids collapse into one entry; an empty collection yields an empty set.
            for (ContentId id : ids)
                for (Kit kit : values())
                    if (kit.name().toLowerCase(Locale.ROOT).equals(id.path()))
                        kits.add(kit);
            // The set returned is a new mutable EnumSet owned by the caller.
            return kits;
        }
    }

    /** Face frames with their texture offsets. */
    public enum Face {
        /**
         * Frames sit 8 pixels apart along u, with eight in the upper row and three in the lower.
         */
        HAPPY(0, 24), BLINK(8, 24), JOY(16, 24), FOCUS(24, 24),
        LOAD_1(32, 24), LOAD_2(40, 24), LOAD_3(48, 24), ERROR(56, 24),
        ALERT(0, 29), HOT(8, 29), SLEEP(16, 29);

        /**
         * Texture offsets of each frame's 8x5 front quad; the upper row sits at v=24 and the lower
         * row at v=29, five pixels below.
         */
        private final int u, v;

        Face(int u, int v) {
            this.u = u;
            this.v = v;
        }

        public int u() { return u; }

        public int v() { return v; }

        /**
         * The child part name, for example "face_load_1" for LOAD_1. The constructor and
         * createLayer must both use this method so the lookups match.
         */
        public String part() { return "face_" + name().toLowerCase(Locale.ROOT); }
    }

    /** Selects the face frame: cheers win, then visual-state mapping. */
    public static Face face(VisualState visual, float age, boolean cheering) {
        // The switch has no default branch, so a new VisualState constant will not compile until
        // it is mapped here.
        return cheering ? Face.JOY : switch (visual) {
            // A blink lasts 3 ticks out of every 80, for example ages 80 to 82.9. The age is
            // truncated first, so fractional ticks stay with their whole tick.
            case IDLE, RUNNING -> (int) age % 80 < 3 ? Face.BLINK : Face.HAPPY;
            // Each load frame is shown for 3 ticks, giving a 9-tick cycle: ages 0-2 show LOAD_1,
            // 3-5 show LOAD_2 and 6-8 show LOAD_3.
            case COMPILING -> switch ((int) (age / 3f) % 3) {
                case 0 -> Face.LOAD_1;
                case 1 -> Face.LOAD_2;
                default -> Face.LOAD_3;
            };
            case DIGGING, WORKING -> Face.FOCUS;
            case COMPILE_ERROR, FAULTED -> Face.ERROR;
            case EMERGENCY_STOP -> Face.ALERT;
            case PAUSED -> Face.SLEEP;
            case OVERHEATED, THROTTLED -> Face.HOT;
        };
    }

    /** Cheering: idle and still within the reaction window since the last cheer. */
    public boolean cheering() {
        // A cheer only shows while idle. During any other state its face wins even inside the
        // window.
        return visual == VisualState.IDLE && reacting(sinceCheer);
    }

    /**
     * A negative value counts as no reaction, so an unset value (for example -1) never triggers
     * one. The window runs from 0 to 16 ticks, and 16 is excluded.
     */
    public static boolean reacting(float since) {
        // NaN fails both comparisons, so it never triggers a reaction.
        return since >= 0f && since < REACTION_TICKS;
    }
}
