package telretra.common.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeptTest {

  @Test
  void unreadableEntryIsKeptRawAndWrittenBackUnchanged() {
    List<String> reports = new ArrayList<>();
    Codec<List<Kept<VfsData>>> codec = Kept.codec(VfsData.CODEC, reports::add).listOf();
    JsonElement saved = JsonParser.parseString("[{\"schema_version\":1},{\"schema_version\":7,\"x\":[1]}]");

    List<Kept<VfsData>> read = codec.parse(JsonOps.INSTANCE, saved).getOrThrow();

    assertEquals(Kept.of(VfsData.EMPTY), read.get(0));
    assertInstanceOf(Kept.Raw.class, read.get(1));
    assertEquals(List.of("schema_version 7 is not readable by this build (1 to 1)"), reports);
    assertEquals(saved, codec.encodeStart(JsonOps.INSTANCE, read).getOrThrow());
  }

  @Test
  void versionIsWrittenAndRequired() {
    JsonElement written = VfsData.CODEC.encodeStart(JsonOps.INSTANCE, VfsData.EMPTY).getOrThrow();

    assertEquals(JsonParser.parseString("{\"schema_version\":1}"), written);
    assertEquals(VfsData.EMPTY, VfsData.CODEC.parse(JsonOps.INSTANCE, written).getOrThrow());
    assertEquals("Missing schema_version",
        VfsData.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).error().orElseThrow().message());
  }
}
