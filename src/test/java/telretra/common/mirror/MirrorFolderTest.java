/*
 * Checks a folder that mirrors a project's files. A pull right after the folder's own push reports
 * an echo. An outside edit comes back as normalised text, with the byte-order mark dropped and
 * CRLF turned into LF. The next push backs that edited file up before overwriting it. Files that
 * are not valid UTF-8 or are too large are refused with distinct keys. The second test checks that
 * slugs keep different ids apart and that resolved paths stay inside the root.
 */
package telretra.common.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.lang.mirror.MirrorPaths;

class MirrorFolderTest {

  @Test
  void anOutsideChangeIsKeptAsABackupAndBadTextIsRefused(@TempDir Path dir) throws Exception {
    Path folder = MirrorPaths.resolveInside(dir, "terminals",
        MirrorPaths.terminalSlug("minecraft", "overworld", -1, 64, 0));
    MirrorFolder mirror = new MirrorFolder(folder);
    mirror.push(Map.of("main.c", "int main(void) { return 0; }\n"));
    // Reading back what was just pushed is reported as an echo, not as new text.
    assertInstanceOf(MirrorFolder.Echo.class, mirror.pull("main.c"));

    // Writes a byte-order mark and CRLF endings, as a desktop editor might.
    Files.writeString(folder.resolve("main.c"), "\uFEFFint main(void) {\r\n}\r\n");
    assertEquals(new MirrorFolder.Text("int main(void) {\n}\n"), mirror.pull("main.c"));
    var pushed = mirror.push(Map.of("main.c", "int main(void) { return 1; }\n"));
    // The outside edit is kept as main.c.1.bak before the new content replaces it. The map goes
    // from file to backup name.
    assertEquals(Map.of("main.c", "main.c.1.bak"), pushed.backedUp());

    // 0xC3 starts a two-byte UTF-8 sequence, but '(' is not a continuation byte, so the file is
    // not valid UTF-8.
    Files.write(folder.resolve("util.c"), new byte[] {'i', (byte) 0xC3, '(', '\n'});
    assertEquals(new MirrorFolder.Refused(MirrorFolder.NOT_UTF8_KEY), mirror.pull("util.c"));
    // Plain ASCII, refused only because of its size.
    Files.writeString(folder.resolve("util.c"), "x".repeat(40000));
    assertEquals(new MirrorFolder.Refused(MirrorFolder.TOO_LARGE_KEY), mirror.pull("util.c"));
  }

  @Test
  void slugsStayDistinctAndInsideTheRoot(@TempDir Path dir) {
    assertEquals("telretra~first_steps", MirrorPaths.missionSlug("telretra", "first_steps"));
    // A slash and a tilde in a path must map to different slugs.
    assertNotEquals(MirrorPaths.missionSlug("a", "b/c"), MirrorPaths.missionSlug("a", "b~c"));
    // Coordinates that differ only in sign must still give different slugs.
    assertNotEquals(MirrorPaths.terminalSlug("minecraft", "overworld", -1, 2, 3),
        MirrorPaths.terminalSlug("minecraft", "overworld", 1, 2, 3));
    assertEquals("My_World", MirrorPaths.sanitize("My/World"));
    // A bare ".." is altered, so it can no longer name a parent directory.
    assertEquals("_.", MirrorPaths.sanitize(".."));
    // A segment that leads outside the root is rejected, not resolved.
    assertThrows(IllegalArgumentException.class,
        () -> MirrorPaths.resolveInside(dir, "..", "elsewhere"));
  }
}
