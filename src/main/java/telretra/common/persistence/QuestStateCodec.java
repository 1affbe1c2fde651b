/*
 * Serializes QuestState's done and codex sets as string lists inside a versioned map. Only the
 * plain Codec is exposed, because .codec() is applied directly to the Versioned map codec.
 */
package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.TreeSet;

import telretra.common.quest.QuestState;

/**
 * Codec del estado de misiones: lo hecho (`done`) y las entradas del codex, con version de
 * esquema.
 */
public final class QuestStateCodec {

    public static final int SCHEMA_VERSION = 1;

    /**
     * Absent lists decode as empty. Decoding rebuilds both sets as TreeSets, so ["b","a","a"]
     * becomes {a, b}, while encoding writes whatever order v.done() and v.codex() iterate in.
     */
    public static final Codec<QuestState> CODEC = Versioned.of(SCHEMA_VERSION, List.of(),
            RecordCodecBuilder.<QuestState>mapCodec(i -> i.group(
                    Codec.STRING.listOf().optionalFieldOf("done", List.of())
                            .forGetter(v -> List.copyOf(v.done())),
                    Codec.STRING.listOf().optionalFieldOf("codex", List.of())
                            .forGetter(v -> List.copyOf(v.codex()))
            ).apply(i, (done, codex) -> new QuestState(
                    new TreeSet<>(done), new TreeSet<>(codex)))))
            .codec();

    private QuestStateCodec() {
    }

}
