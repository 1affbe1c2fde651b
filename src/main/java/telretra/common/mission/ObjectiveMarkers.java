package telretra.common.mission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import telretra.common.TelretraMod;
import telretra.common.arena.ArenaView;
import telretra.common.automaton.LevelWorldAccess;
import telretra.compat.marker.BlockMarker;
import telretra.compat.marker.Markers;
import telretra.compat.marker.Vec3f;
import telretra.content.objective.ObjectiveDisplay;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Region;

/**
 * The objective markers of one mission over its arena: glowing block displays
 * for the ghosts of the display's holograms, plus outline displays per
 * {@link ObjectiveDisplay.Marker}.
 */
public final class ObjectiveMarkers {

    /** Tag of every marker display, ghosts included. */
    public static final String TAG = "telretra_marker";

    /** Extra tag of the ghosts alone. */
    public static final String GHOST_TAG = "telretra_ghost";

    /** Hard caps on the ghosts and on the other marker displays. */
    static final int MAX_HOLOGRAMS = 64;
    /**
     * Checked per spawn in marker(), so an outline kind can be cut off partway once this many
     * displays are up.
     */
    static final int MAX_MARKER_ENTITIES = 128;

    /**
     * Thickness of an exit-box edge, in block units.
     */
    private static final float BEAM = 0.08F;
    /**
     * Width and depth of a danger post, in block units.
     */
    private static final float POST = 0.3F;
    /**
     * Thickness of the protected-zone lid, in block units.
     */
    private static final float LID = 0.05F;

    private static final Vec3f ORIGIN = Vec3f.ZERO;
    /**
     * With the display at the cell centre, a quarter-block translation and half scale make the
     * ghost a half-size block.
     */
    private static final Vec3f HALF_OFFSET = new Vec3f(0.25F, 0.25F, 0.25F);
    private static final Vec3f HALF_SCALE = new Vec3f(0.5F, 0.5F, 0.5F);

    private final class_3218 level;
    private final ArenaView view;
    private final class_238 footprintBox;

    /** Ghost by its cell: one display per cell. */
    private final Map<BlockPos, class_1297> live = new TreeMap<>();
    /** The block state each ghost was spawned with, by its cell. */
    private final Map<BlockPos, BlockState> ghostStates = new TreeMap<>();
    /** The outline displays, respawned only as a whole. */
    private final List<class_1297> markers = new ArrayList<>();
    /** The kinds currently drawn. */
    private final Set<ObjectiveDisplay.Kind> kinds = EnumSet.noneOf(ObjectiveDisplay.Kind.class);
    /**
     * Each missing block state is logged once, not on every refresh.
     */
    private final Set<BlockState> unknownBlocks = new HashSet<>();
    /**
     * One warning in total per marker set, shared by both caps; reset only by clear().
     */
    private boolean capped;

    public ObjectiveMarkers(class_3218 level, ArenaView view, class_238 footprintBox) {
        this.level = level;
        this.view = view;
        this.footprintBox = footprintBox;
    }

    /**
     * Reconciles the ghosts with {@code display} and spawns the outlines when
     * none are up.
     */
    public void refresh(ObjectiveDisplay display) {
        live.entrySet().removeIf(entry -> {
            // Kept only when still wanted and its entity is not removed; a despawned ghost is
            // dropped here and respawned below.
            if (display.holograms().containsKey(entry.getKey())
                    && display.holograms().get(entry.getKey()).equals(ghostStates.get(entry.getKey()))
                    && !entry.getValue().method_31481()) {
                return false;
            }
            entry.getValue().method_31472();
            return true;
        });
        display.holograms().forEach((pos, wanted) -> {
            if (live.containsKey(pos)) {
                return;
            }
            // Once the cap is reached, holograms beyond it stay undrawn until earlier ghosts go
            // away.
            if (live.size() >= MAX_HOLOGRAMS) {
                warnCap("ghosts", MAX_HOLOGRAMS);
                return;
            }
            Optional<class_2680> state = LevelWorldAccess.toLevel(wanted);
            if (state.isEmpty()) {
                if (unknownBlocks.add(wanted)) {
                    TelretraMod.LOGGER.warn( "No block state {} for the ghost at {}: skipped", wanted, pos);
                }
                return;
            }
            // Half size and centred, so it does not z-fight with the block at the cell
            spawn(pos, state.get(), HALF_OFFSET, HALF_SCALE, GHOST_TAG, true)
                    .ifPresent(ghost -> {
                        live.put(pos, ghost);
                        ghostStates.put(pos, wanted);
                    });
        });
        // If any outline display is gone, all of them are respawned.
        if (markers.stream().anyMatch(class_1297::method_31481)) {
            // Outlines are not diffed against the display; a changed marker set is only redrawn
            // after one goes missing or after clear().
            markers.forEach(class_1297::method_31472);
            markers.clear();
            kinds.clear();
        }
        if (markers.isEmpty()) {
            for (ObjectiveDisplay.Marker marker : display.markers()) {
                spawnMarker(marker);
            }
        }
    }

    /** Removes every marker, including tagged leftovers in the footprint. */
    public void clear() {
        live.values().forEach(class_1297::method_31472);
        live.clear();
        markers.forEach(class_1297::method_31472);
        markers.clear();
        kinds.clear();
        unknownBlocks.clear();
        capped = false;
        // Also removes displays tagged in the footprint that this instance never tracked, such as
        // ones left by an earlier run or restart.
        Markers.tagged(level, footprintBox, TAG).forEach(class_1297::method_31472);
    }

    /** The ghosts currently up. */
    public int ghosts() {
        return live.size();
    }

    /** The outline displays currently up, ghosts not included. */
    public int markerEntities() {
        return markers.size();
    }

    /** The kinds of outline currently drawn. */
    public Set<ObjectiveDisplay.Kind> kinds() {
        return Collections.unmodifiableSet(kinds);
    }

    private void spawnMarker(ObjectiveDisplay.Marker marker) {
        Region bounds = marker.bounds();
        BlockPos min = bounds.min();
        BlockPos max = bounds.max();
        // Sizes in blocks, used as scales from the min cell; for a 3×2×4 region the exit beams
        // along x are 3 long.
        float sx = bounds.sizeX();
        float sy = bounds.sizeY();
        float sz = bounds.sizeZ();
        // Each kind gets its own tag besides the common one.
        String tag = "telretra_" + marker.kind().name().toLowerCase(Locale.ROOT);
        kinds.add(marker.kind());
        class_2680 glass = class_2246.field_10033.method_9564();
        switch (marker.kind()) {
            case EXIT -> {
                // The twelve edges of the exit box
                for (float dy : new float[] {0, sy - BEAM}) {
                    for (float dz : new float[] {0, sz - BEAM}) {
                        marker(min, glass, new Vec3f(0, dy, dz), new Vec3f(sx, BEAM, BEAM), tag);
                    }
                }
                for (float dx : new float[] {0, sx - BEAM}) {
                    for (float dz : new float[] {0, sz - BEAM}) {
                        marker(min, glass, new Vec3f(dx, 0, dz), new Vec3f(BEAM, sy, BEAM), tag);
                    }
                }
                for (float dx : new float[] {0, sx - BEAM}) {
                    for (float dy : new float[] {0, sy - BEAM}) {
                        marker(min, glass, new Vec3f(dx, dy, 0), new Vec3f(BEAM, BEAM, sz), tag);
                    }
                }
            }
            case DANGER -> {
                // Four posts at the corners.
                class_2680 bars = class_2246.field_10576.method_9564();
                Vec3f post = new Vec3f(POST, sy, POST);
                marker(min, bars, ORIGIN, post, tag);
                // Each post sits in its corner cell, shifted to the outer edge; for example 1 -
                // 0.3 = 0.7 puts the post flush with the max x face.
                marker(cell(max.x(), min.y(), min.z()), bars, new Vec3f(1 - POST, 0, 0), post, tag);
                marker(cell(min.x(), min.y(), max.z()), bars, new Vec3f(0, 0, 1 - POST), post, tag);
                marker(cell(max.x(), min.y(), max.z()), bars, new Vec3f(1 - POST, 0, 1 - POST), post, tag);
            }
            // The lid sits at the top of the max-y cells, 0.05 thick, spanning the whole
            // footprint.
            case PROTECTED -> marker(cell(min.x(), max.y(), min.z()), glass,
                    new Vec3f(0, 1 - LID, 0), new Vec3f(sx, LID, sz), tag);
            // Integer midpoint of the region, rounded toward zero; the half-size block floats
            // above that cell's floor.
            case CHEST -> marker(cell((min.x() + max.x()) / 2, min.y(), (min.z() + max.z()) / 2),
                    class_2246.field_16328.method_9564(), new Vec3f(0.25F, 1.25F, 0.25F), HALF_SCALE, tag);
            default -> { }
        }
    }

    /** A cell position of a zone. */
    private static BlockPos cell(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    private void marker(BlockPos cell, class_2680 state, Vec3f translation, Vec3f scale, String tag) {
        if (markers.size() >= MAX_MARKER_ENTITIES) {
            warnCap("marker entities", MAX_MARKER_ENTITIES);
            return;
        }
        spawn(cell, state, translation, scale, tag, false).ifPresent(markers::add);
    }

    private void warnCap(String what, int cap) {
        if (!capped) {
            capped = true;
            TelretraMod.LOGGER.warn(
                    "More than {} {} in the arena at {}: the rest is not shown",
                    cap, what, view.origin());
        }
    }

    /** One display at the center of {@code cell}, given in arena coordinates. */
    private Optional<class_1297> spawn(
            BlockPos cell, class_2680 state, Vec3f translation, Vec3f scale, String tag, boolean glowing) {
        // The cell is mapped from arena coordinates to level coordinates, then centred by the 0.5
        // offsets.
        BlockPos at = view.toLevel(cell);
        return Markers.spawn(level, new BlockMarker(
                state, at.x() + 0.5, at.y() + 0.5, at.z() + 0.5, translation, scale, glowing,
                List.of(TAG, tag)));
    }
}
