/*
 * Tests Kept, a wrapper codec that decodes an entry whose schema version this build can read and
 * keeps any other entry as raw data, reporting why. The version helper builds an NBT map with
 * schema_version first and any extra pairs after it. One test round-trips a list holding a
 * readable and an unreadable entry; the other checks that VfsData writes version 1 and refuses a
 * map without it.
 */
package telretra.common.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mojang.serialization.Codec;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2509;
import net.minecraft.class_2520;

import org.junit.jupiter.api.Test;

class KeptTest {

  private static final class_2509 NBT = class_2509.field_11560;

  private static class_2520 version(int version, Pair<String, class_2520>... more) {
    // Each pair's string key is turned into an NBT string before the map is built, so callers pass
    // plain names such as "x".
    return NBT.createMap(Stream.concat(Stream.of(Pair.of("schema_version", NBT.createInt(version))), Stream.of(more))
        .map(entry -> Pair.of(NBT.createString(entry.getFirst()), entry.getSecond())));
  }

  @Test
  @SuppressWarnings("unchecked")
  void unreadableEntryIsKeptRawAndWrittenBackUnchanged() {
    List<String> reports = new ArrayList<>();
    Codec<List<Kept<VfsData>>> codec = Kept.codec(VfsData.CODEC, reports::add).listOf();
    // The first element carries version 1 and no other fields, so it decodes to VfsData.EMPTY. The
    // second carries version 7, outside the readable range of 1 to 1, so it is kept whole, its
    // extra field x included.
    class_2520 saved = NBT.createList(Stream.of(version(1),
        version(7, Pair.of("x", NBT.createList(Stream.of(NBT.createInt(1)))))));

    List<Kept<VfsData>> read = codec.parse(NBT, saved).getOrThrow();

    assertEquals(Kept.of(VfsData.EMPTY), read.get(0));
    assertInstanceOf(Kept.Raw.class, read.get(1));
    assertEquals(List.of("schema_version 7 is not readable by this build (1 to 1)"), reports);
    // Encoding the Raw entry gives back its stored tag, so the whole list encodes to exactly what
    // was read.
    assertEquals(saved, codec.encodeStart(NBT, read).getOrThrow());
  }

  @Test
  void versionIsWrittenAndRequired() {
    class_2520 written = VfsData.CODEC.encodeStart(NBT, VfsData.EMPTY).getOrThrow();

    assertEquals(version(1), written);
    assertEquals(VfsData.EMPTY, VfsData.CODEC.parse(NBT, written).getOrThrow());
    assertEquals("Missing schema_version",
        VfsData.CODEC.parse(NBT, NBT.createMap(Stream.empty())).error().orElseThrow().message());
  }
}
