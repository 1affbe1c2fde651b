/*
 * Checks a count field built with StrictOptional, with a range of 1 to 64 and a fallback of 1. A
 * missing field decodes to the fallback, but a field that is present must be an int in range;
 * otherwise decoding fails and does not fall back to 1.
 */
package telretra.compat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import java.util.stream.Stream;

import net.minecraft.class_2509;
import net.minecraft.class_2520;

import org.junit.jupiter.api.Test;

class StrictOptionalTest {

  private static final Codec<Integer> COUNT = StrictOptional.of(Codec.intRange(1, 64), "count", 1).codec();
  private static final class_2509 NBT = class_2509.field_11560;

  /**
   * An empty stream gives a map without the count key; a single element gives a map with it.
   */
  private static class_2520 count(Stream<class_2520> value) {
    return NBT.createMap(value.map(v -> Pair.of(NBT.createString("count"), v)));
  }

  @Test
  void absentIsFallbackButBadPresentValueIsRefused() {
    assertEquals(1, COUNT.parse(NBT, count(Stream.empty())).getOrThrow());
    assertEquals(5, COUNT.parse(NBT, count(Stream.of(NBT.createInt(5)))).getOrThrow());
    // 0 is outside 1 to 64, so parsing fails with a message.
    assertTrue(PortableCodecs.message(COUNT.parse(NBT, count(Stream.of(NBT.createInt(0))))).isPresent());
    // A string where an int is expected gives no result at all.
    assertTrue(COUNT.parse(NBT, count(Stream.of(NBT.createString("two")))).result().isEmpty());
  }
}
