/*
 * Declares a sink for narration text tagged by kind, plus nest, which returns another Narration.
 */
package telretra.compat.canvas;

import net.minecraft.class_2561;

/** Abstract screen-reader narration. */
public interface Narration {
    void add(Kind kind, class_2561 text);

    Narration nest();

    enum Kind {
        TITLE,
        POSITION,
        HINT,
        USAGE
    }
}
