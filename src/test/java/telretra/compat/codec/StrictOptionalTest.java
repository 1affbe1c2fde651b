package telretra.compat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

class StrictOptionalTest {

  private static final Codec<Integer> COUNT = StrictOptional.of(Codec.intRange(1, 64), "count", 1).codec();

  @Test
  void absentIsFallbackButBadPresentValueIsRefused() {
    assertEquals(1, COUNT.parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).getOrThrow());
    assertEquals(5, COUNT.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"count\":5}")).getOrThrow());
    assertTrue(PortableCodecs.message(COUNT.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"count\":0}")))
        .isPresent());
    assertTrue(COUNT.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"count\":\"two\"}")).result().isEmpty());
  }
}
