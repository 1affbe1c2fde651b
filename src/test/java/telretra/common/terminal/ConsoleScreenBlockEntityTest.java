/*
 * Checks that a console screen's lines and its linked automaton carry over when the tag
 * method_38244 returns from one screen is handed to method_11014 of a fresh screen. Content is
 * registered once before all tests, since each screen is built on the registered SCREEN block.
 */
package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import telretra.common.TelretraContent;

/** A console screen's lines and link, through the save and load the world does for its block entities. */
class ConsoleScreenBlockEntityTest {

    @BeforeAll
    static void content() {
        TelretraContent.register();
    }

    @Test
    void linesAndLinkSurviveAReload() {
        UUID bot = UUID.randomUUID();
        ConsoleScreenBlockEntity screen = screen();
        screen.link(bot);
        // The trailing newline ends the line, so lines() holds just hello, without the newline.
        screen.append("hello\n");

        ConsoleScreenBlockEntity loaded = screen();
        loaded.method_11014(screen.method_38244());

        assertEquals(List.of("hello"), loaded.lines());
        assertEquals(Optional.of(bot), loaded.linkedAutomaton());
    }

    @Test
    void aSavedScreenWithoutLinkLoadsUnlinked() {
        ConsoleScreenBlockEntity loaded = screen();
        loaded.link(UUID.randomUUID());

        // Loading a tag that has no link clears a link already set; it does not leave the old one
        // in place.
        loaded.method_11014(screen().method_38244());

        assertEquals(Optional.empty(), loaded.linkedAutomaton());
    }

    private static ConsoleScreenBlockEntity screen() {
        // Every screen sits at the same position, since nothing here depends on where it is.
        return new ConsoleScreenBlockEntity(new class_2338(0, 64, 0), TelretraContent.SCREEN.method_9564());
    }
}
