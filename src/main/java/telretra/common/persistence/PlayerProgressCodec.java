/*
 * Serializes PlayerProgress for storage by nesting a per-mission record codec and an
 * active-session codec inside a versioned top-level map codec. Most collections are optional on
 * read and fall back to empty, so older or sparse data still decodes. Sets are stored as lists: on
 * encode they are copied into lists, and on decode they are rebuilt with Set.copyOf, so duplicate
 * entries collapse.
 */
package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import telretra.content.model.ContentReference;
import telretra.content.progression.PlayerProgress;

/**
 * Codec del progreso del jugador: nivel inicial, contenido desbloqueado, registro por mision y
 * sesion en curso, con version de esquema.
 */
public final class PlayerProgressCodec {

    public static final int SCHEMA_VERSION = 1;

    /**
     * ContentReference.parse reports bad text by throwing IllegalArgumentException; catching it
     * makes an unparseable entry a DataResult error for the whole decode instead of an exception.
     */
    public static final Codec<ContentReference> CONTENT_REFERENCE = Codec.STRING.comapFlatMap(raw -> {
        try {
            return com.mojang.serialization.DataResult.success(ContentReference.parse(raw));
        } catch (IllegalArgumentException e) {
            // String.valueOf makes a null exception message into the text "null", so the error
            // supplier never yields null.
            return com.mojang.serialization.DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }, ContentReference::toString);

    /**
     * Every field is optional: missing stars become empty, and attempts and hints_used default to
     * 0. A stored -1 for attempts or hints_used fails the intRange check, while best_cycles and
     * best_ticks take any long.
     */
    private static final Codec<PlayerProgress.MissionRecord> MISSION_RECORD = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("stars", List.of())
                    .forGetter(v -> List.copyOf(v.stars())),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("attempts", 0).forGetter(PlayerProgress.MissionRecord::attempts),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("hints_used", 0).forGetter(PlayerProgress.MissionRecord::hintsUsed),
            Codec.LONG.optionalFieldOf("best_cycles", 0L).forGetter(PlayerProgress.MissionRecord::bestCycles),
            Codec.LONG.optionalFieldOf("best_ticks", 0L).forGetter(PlayerProgress.MissionRecord::bestTicks)
    ).apply(i, (stars, attempts, hints, cycles, ticks) ->
            PlayerProgress.MissionRecord.of(Set.copyOf(stars), attempts, hints, cycles, ticks)));

    /**
     * All three keys are required, so a session object without start_tick cannot produce a
     * Session.
     */
    private static final Codec<PlayerProgress.Session> SESSION = RecordCodecBuilder.create(i -> i.group(
            TelretraCodecs.CONTENT_ID.fieldOf("mission").forGetter(PlayerProgress.Session::mission),
            TelretraCodecs.BLOCK_POS.fieldOf("origin").forGetter(PlayerProgress.Session::origin),
            Codec.LONG.fieldOf("start_tick").forGetter(PlayerProgress.Session::startTick)
    ).apply(i, PlayerProgress.Session::new));

    /**
     * starting_level goes through pinned, so it reads as "novice" when absent and is always
     * written. A null session is encoded by leaving the key out via Optional.ofNullable, and an
     * absent key decodes back to null through orElse(null) before withSession is applied.
     */
    public static final MapCodec<PlayerProgress> MAP_CODEC = Versioned.of(SCHEMA_VERSION, List.of(),
            RecordCodecBuilder.mapCodec(i -> i.group(
                    TelretraCodecs.pinned(Codec.STRING, "starting_level", "novice")
                            .forGetter(PlayerProgress::startingLevel),
                    CONTENT_REFERENCE.listOf().optionalFieldOf("unlocked", List.of())
                            .forGetter(v -> List.copyOf(v.unlocked())),
                    Codec.unboundedMap(TelretraCodecs.CONTENT_ID, MISSION_RECORD)
                            .optionalFieldOf("missions", Map.of()).forGetter(PlayerProgress::missions),
                    SESSION.optionalFieldOf("session")
                            .forGetter(v -> Optional.ofNullable(v.session()))
            ).apply(i, (level, unlocked, missions, session) ->
                    PlayerProgress.of(level, Set.copyOf(unlocked), missions)
                            .withSession(session.orElse(null)))));

    /**
     * Standalone form of MAP_CODEC. It carries the same schema_version check and the same
     * defaults.
     */
    public static final Codec<PlayerProgress> CODEC = MAP_CODEC.codec();

    private PlayerProgressCodec() {
    }
}
