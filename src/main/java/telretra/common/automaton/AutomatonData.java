/*
 * Holds one automaton unit's persisted state as an immutable record, together with the codec that
 * reads and writes it. CODEC wraps the fields in Versioned under SCHEMA_VERSION. When no project
 * field exists it builds the project from the legacy source and headers, and it fills defaults for
 * other missing fields. After decoding it rejects a snapshot too large for the unit's hardware.
 * Each with and claimedBy method returns a new record with some fields replaced. withProgram and a
 * terminal withState also drop the snapshot and run.
 */
package telretra.common.automaton;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

import telretra.common.persistence.AreaData;
import telretra.common.persistence.ProjectData;
import telretra.common.persistence.RunData;
import telretra.common.persistence.TelretraCodecs;
import telretra.common.persistence.Versioned;
import telretra.common.persistence.VfsData;
import telretra.common.persistence.VmSnapshotData;
import telretra.content.ContentId;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.AutomatonState;
import telretra.content.world.Direction;

/**
 * Persisted state of a single automaton unit: its model, owner and claimed
 * area, program project, file system, VM snapshot, run state, facing and
 * program generation.
 */
public record AutomatonData(
    ContentId type,
    AutomatonModel.Hardware hardware,
    long sequence,
    Optional<UUID> owner,
    Optional<AreaData> area,
    ProjectData project,
    VfsData vfs,
    VmSnapshotData snapshot,
    AutomatonState state,
    Direction facing,
    int generation,
    boolean paused,
    Optional<RunData> run
) {

    /** Version of the persisted layout, passed to {@link Versioned}. */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Decodes by scanning Direction.values() for the first constant whose jsonName equals the
     * stored string, and encodes back through jsonName, so the two directions agree only while
     * jsonName values stay distinct.
     */
    private static final Codec<Direction> FACING = Codec.STRING.comapFlatMap(name -> {
        for (Direction direction : Direction.values()) {
            if (direction.jsonName().equals(name)) {
                return DataResult.success(direction);
            }
        }
        // Reached only when no direction matches, so an unknown or misspelled facing fails the
        // whole decode rather than falling back to NORTH.
        return DataResult.error(() -> "Unknown direction " + name);
    }, Direction::jsonName);

    /**
     * Key under which legacy source text is stored in the file map, both in legacyFiles and in the
     * encode getter for the source field.
     */
    private static final String MAIN = "main.c";

    /**
     * Reads the {@code project} field, falling back to the legacy
     * {@code source} string and {@code headers} map, with the source stored
     * under {@code main.c}. Always writes the {@code project} field.
     */
    private static final MapCodec<ProjectData> PROJECT = RecordCodecBuilder.<Pair<Optional<ProjectData>, Map<String, String>>>mapCodec(
        instance -> instance.group(
            ProjectData.CODEC.optionalFieldOf("project").forGetter(pair -> pair.getFirst()),
            Codec.STRING.optionalFieldOf("source", "").forGetter(pair -> pair.getSecond().getOrDefault(MAIN, "")),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("headers", Map.of())
                .forGetter(pair -> Map.of())
        ).apply(instance, (project, source, headers) -> Pair.of(
            project,
            legacyFiles(source, headers)
        ))).flatXmap(
            pair -> pair.getFirst()
                .<DataResult<ProjectData>>map(DataResult::success)
                .orElseGet(() -> ProjectData.parse(pair.getSecond())),
            project -> DataResult.success(Pair.of(Optional.of(project), Map.of()))
        );

    /**
     * Sequence must lie in 0..Long.MAX_VALUE, so a negative stored value is a decode error, while
     * an absent one becomes 0. checkBound runs only on decode; encode passes the record through
     * unchanged.
     */
    public static final Codec<AutomatonData> CODEC = Versioned.of(SCHEMA_VERSION, List.of(), RecordCodecBuilder.<AutomatonData>mapCodec(
        instance -> instance.group(
            TelretraCodecs.pinned(TelretraCodecs.CONTENT_ID, "type", LevelAutomata.MODEL.type())
                .forGetter(AutomatonData::type),
            TelretraCodecs.pinned(TelretraCodecs.HARDWARE, "hardware", LevelAutomata.MODEL.hardware())
                .forGetter(AutomatonData::hardware),
            Codec.LONG.validate(Codec.checkRange(0L, Long.MAX_VALUE))
                .optionalFieldOf("sequence", 0L).forGetter(AutomatonData::sequence),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(AutomatonData::owner),
            AreaData.CODEC.optionalFieldOf("area").forGetter(AutomatonData::area),
            PROJECT.forGetter(AutomatonData::project),
            TelretraCodecs.pinned(VfsData.CODEC, "vfs", VfsData.EMPTY).forGetter(AutomatonData::vfs),
            VmSnapshotData.MAP_CODEC.forGetter(AutomatonData::snapshot),
            TelretraCodecs.enumByName(AutomatonState.class)
                .optionalFieldOf("state", AutomatonState.HALTED).forGetter(AutomatonData::state),
            FACING.optionalFieldOf("facing", Direction.NORTH).forGetter(AutomatonData::facing),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(AutomatonData::generation),
            Codec.BOOL.optionalFieldOf("paused", false).forGetter(AutomatonData::paused),
            RunData.CODEC.optionalFieldOf("run").forGetter(AutomatonData::run)
        ).apply(instance, AutomatonData::new)
    )).codec().flatXmap(AutomatonData::checkBound, DataResult::success);

    /**
     * Turns the legacy fields into a project file map, which PROJECT parses only when no project
     * field was present.
     */
    private static Map<String, String> legacyFiles(String source, Map<String, String> headers) {
        // Empty source and no headers mean there was no legacy program, so an empty map is
        // returned without inventing a main.c entry.
        if (source.isEmpty() && headers.isEmpty()) {
            return Map.of();
        }
        // Copies the headers into a TreeMap so file order is sorted by name. Putting the source
        // afterwards overwrites any header that is itself named main.c. For example, source "x"
        // with headers {b.h, a.h} yields a.h, b.h, main.c=x.
        Map<String, String> files = new TreeMap<>(headers);
        files.put(MAIN, source);
        return files;
    }

    // Refuses a decoded snapshot larger than the hardware's RAM tier allows.
    private static DataResult<AutomatonData> checkBound(AutomatonData data) {
        // Asks the snapshot whether it fits the decoded hardware. The error text reports the
        // snapshot's remaining unit bytes against VmSnapshotData.maxBytes for the hardware's RAM,
        // so a record whose hardware was downgraded with a large snapshot still stored will not
        // load.
        return data.snapshot().fits(data.hardware())
            ? DataResult.success(data)
            : DataResult.error(() -> "Unit snapshot of " + data.snapshot().unit().remaining()
                + " bytes exceeds the " + VmSnapshotData.maxBytes(data.hardware().ramBytes())
                + " of the RAM tier");
    }

    /**
     * Builds a new AutomatonModel from the type and hardware fields on each call.
     */
    public AutomatonModel model() {
        return new AutomatonModel(type, hardware);
    }

    /**
     * Pending ticks live inside the snapshot, so a terminal withState or withProgram, both of
     * which reset the snapshot to EMPTY, also resets this value.
     */
    public int pendingTicks() {
        return snapshot.pendingTicks();
    }

    /**
     * Replaces only the facing; the snapshot, run and generation are kept.
     */
    public AutomatonData withFacing(Direction facing) {
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, snapshot, state, facing,
            generation, paused, run);
    }

    /** Same unit in a new model, keeping program and snapshot. */
    public AutomatonData withModel(AutomatonModel model) {
        // Takes both type and hardware from the new model. A smaller hardware can make the kept
        // snapshot fail checkBound when this record is next decoded.
        return new AutomatonData(model.type(), model.hardware(), sequence, owner, area, project, vfs, snapshot, state, facing,
            generation, paused, run);
    }

    /** Records the claimer: sets the owning player and the area claimed for it. */
    public AutomatonData claimedBy(UUID owner, AreaData area) {
        return new AutomatonData(type, hardware, sequence, Optional.of(owner), Optional.of(area), project, vfs, snapshot,
            state, facing, generation, paused, run);
    }

    /** Reassigns just the owning player, keeping the area claim and all else. */
    public AutomatonData withOwner(UUID owner) {
        return new AutomatonData(type, hardware, sequence, Optional.of(owner), area, project, vfs, snapshot, state, facing,
            generation, paused, run);
    }

    /** Sets the sequence counter (program resets keep it). */
    public AutomatonData withSequence(long sequence) {
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, snapshot, state, facing, generation,
            paused, run);
    }

    /**
     * Fresh program: replaces the owner, project and state, clears the
     * snapshot and run, and bumps the generation.
     */
    public AutomatonData withProgram(Optional<UUID> owner, ProjectData project, AutomatonState state) {
        // Keeps sequence, area, vfs, facing and paused. The generation goes up by one, so a unit
        // at generation 3 becomes 4.
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, VmSnapshotData.EMPTY, state, facing,
            generation + 1, paused, Optional.empty());
    }

    /**
     * A non-terminal state keeps the run and only replaces the snapshot's pending tick count.
     */
    public AutomatonData withState(AutomatonState state, int pendingTicks) {
        // A terminal state clears the retained snapshot and the run.
        VmSnapshotData next = state.isTerminal() ? VmSnapshotData.EMPTY : snapshot.withPendingTicks(pendingTicks);
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, next, state, facing, generation, paused,
            state.isTerminal() ? Optional.empty() : run);
    }

    /**
     * Replaces the snapshot as given, without the checkBound size check, which happens only when
     * the record is decoded.
     */
    public AutomatonData withSnapshot(VmSnapshotData snapshot) {
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, snapshot, state, facing, generation,
            paused, run);
    }

    /**
     * Changes only the paused flag, leaving state, snapshot and run as they are.
     */
    public AutomatonData withPaused(boolean paused) {
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, snapshot, state, facing, generation,
            paused, run);
    }

    /**
     * An empty Optional removes the run while keeping the snapshot and state.
     */
    public AutomatonData withRun(Optional<RunData> run) {
        return new AutomatonData(type, hardware, sequence, owner, area, project, vfs, snapshot, state, facing, generation,
            paused, run);
    }

    /**
     * Uses LevelAutomata.MODEL for type and hardware. Sequence, state, facing, generation and
     * paused take the same values the codec supplies when those fields are absent.
     */
    public static AutomatonData empty() {
        return new AutomatonData(
            LevelAutomata.MODEL.type(),
            LevelAutomata.MODEL.hardware(),
            0,
            Optional.empty(),
            Optional.empty(),
            ProjectData.empty(),
            VfsData.EMPTY,
            VmSnapshotData.EMPTY,
            AutomatonState.HALTED,
            Direction.NORTH,
            0,
            false,
            Optional.empty()
        );
    }
}
