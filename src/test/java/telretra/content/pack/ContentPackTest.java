/*
 * Loads the built-in pack and checks what it contains. It then loads a pack built in a temporary
 * directory, with one invalid mission and one truncated mission, and checks that each is reported
 * under its own path and left out. builtin() is public so that other tests can find the same pack
 * on the classpath.
 */
package telretra.content.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.content.ContentId;
import telretra.content.ContentProblem;

public class ContentPackTest {

    public static Path builtin() throws Exception {
        // Converts the resource URL to a URI and then to a Path, so the pack has to be an unpacked
        // directory on the default file system.
        return Path.of(ContentPackTest.class.getResource("/resourcepacks/telretra-core").toURI());
    }

    @Test
    void builtinPackLoadsWithoutErrors() throws Exception {
        ContentPack.Loaded loaded = ContentPack.load(builtin());
        // Only problems that count as errors must be absent; other problems may remain. Comparing
        // against an empty list puts any stray errors in the failure message.
        assertEquals(List.of(), loaded.problems().stream().filter(ContentProblem::isError).toList());
        ContentPack pack = loaded.pack();
        assertEquals(3, pack.missions().size());
        assertEquals(3, pack.automata().size());
        assertTrue(pack.arenas().get(new ContentId("telretra", "workshop")).embeddedLayout().isPresent());
        assertTrue(pack.dialogues().containsKey(new ContentId("telretra", "first_steps/intro")));
        assertFalse(pack.catalogues().isEmpty());
    }

    @Test
    void brokenEntryIsReportedWithItsFileAndLeftOut(@TempDir Path root) throws Exception {
        Path missions = Files.createDirectories(root.resolve("data/demo/telretra/missions"));
        // bad.json is well-formed JSON, but its star condition "speed <= 3" is rejected.
        // broken.json, written below, stops in the middle of an object.
        Files.writeString(missions.resolve("bad.json"), """
                {"title": "m.title", "language_profile": "telretra:sandbox", "arena": {"id": "demo:a"},
                 "bots": [{"type": "telretra:miner"}], "stars": [{"id": "s", "condition": "speed <= 3"}]}
                """);
        Files.writeString(missions.resolve("broken.json"), "{\"title\": ");
        ContentPack.Loaded loaded = ContentPack.load(root);
        assertTrue(loaded.pack().missions().isEmpty());
        // Problem paths are relative to the pack root and use forward slashes, and bad.json is
        // listed before broken.json.
        assertEquals(List.of("data/demo/telretra/missions/bad.json", "data/demo/telretra/missions/broken.json"),
                loaded.problems().stream().map(ContentProblem::file).toList());
        assertTrue(loaded.problems().getFirst().message().contains("speed <= 3"), loaded.problems().toString());
        // The pointer gives the JSON path of the rejected value: the condition of the first star.
        assertEquals("/stars/0/condition", loaded.problems().getFirst().pointer());
    }
}
