package telretra.content.exec;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import telretra.content.ContentId;

/** The seeds {@code rand} starts from. */
public final class VmSeeds {

    private VmSeeds() {
    }

    /** An automaton's seed, mixed from the world seed and the automaton's id. */
    public static long automaton(long worldSeed, UUID automaton) {
        // The high half of the id is mixed in before the low half, so ids that differ only by
        // swapped halves still get different seeds.
        return mix(mix(worldSeed ^ automaton.getMostSignificantBits()) ^ automaton.getLeastSignificantBits());
    }

    /** A mission's seed: it depends on the mission alone, so every run and replay draws the same. */
    public static long mission(ContentId mission) {
        long hash = 0;
        for (byte b : mission.toString().getBytes(StandardCharsets.UTF_8)) {
            // Each byte is sign-extended to a long before the xor, so bytes of 0x80 and up set the
            // high bits too.
            hash = mix(hash ^ b);
        }
        return hash;
    }

    /** The SplitMix64 finaliser. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}
