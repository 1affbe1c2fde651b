// Stands in for Minecraft's Random (Yarn util.math.random.Random, Mojang RandomSource).
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    /** A uniform int in [0, bound). */
    int method_43048(int bound);

    /** A seeded random. */
    static class_5819 method_43049(long seed) {
        Random random = new Random(seed);
        return random::nextInt;
    }
}
