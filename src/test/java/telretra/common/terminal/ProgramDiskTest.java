/*
 * Tests the program disk item in three ways. Through Host, it places two terminals and uses one
 * disk on each in turn, first saving and then loading a program. Directly, it writes a project to
 * a disk, rebuilds the stack from the data method_7953 produces, and reads the project and tooltip
 * back. With a hand-made tag whose files field is a string, the disk must count as unreadable, not
 * blank. The tooltip helper collects the item's tooltip lines as plain strings.
 */
package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.nbt.NbtOps;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

import telretra.common.TelretraContent;
import telretra.common.persistence.ProjectData;

/** A program disk: copies a terminal's program to another terminal; its data is kept in the stack. */
class ProgramDiskTest {

    @TempDir
    Path game;

    @BeforeAll
    static void content() {
        TelretraContent.register();
    }

    @Test
    void aBlankDiskSavesOneTerminalsProgramAndLoadsItIntoAnother() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host host = new Host(this.game, new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start();
        // The disk is used first on the terminal at 0 63 3, while blank, and then on the one at 3
        // 63 3, now holding a program.
        for (String line : List.of("give telretra:terminal", "use 0 63 3 up", "give telretra:terminal", "use 3 63 3 up",
                "give telretra:program_disk", "use 0 63 3", "use 3 63 3")) {
            host.run(line);
        }
        host.stop();

        // Only lines mentioning disk are kept; a newly placed terminal's project holds one file,
        // as both messages report.
        assertEquals(List.of("[chat] Program saved on the disk (1 files).", "[chat] Program loaded from the disk (1 files)."),
                out.toString(StandardCharsets.UTF_8).lines().filter(line -> line.contains("disk")).toList());
    }

    @Test
    void aWrittenDiskKeepsItsProgramWhenSavedAndListsItInTheTooltip() {
        class_1799 disk = new class_1799(TelretraContent.PROGRAM_DISK);
        assertTrue(ProgramDisk.blank(disk));
        ProjectData project = ProjectData.of(Map.of("main.c", "int main() {\n  return 0;\n}\n"));

        ProgramDisk.write(disk, project);
        // The stack passes through method_7953 on a new class_2487 and back through method_7915,
        // so the reads below see the round-tripped data and not the original object.
        class_1799 saved = class_1799.method_7915(disk.method_7953(new class_2487()));

        assertEquals(Optional.of(project), ProgramDisk.read(saved));
        // The tooltip gives the file name, the line count of its three-line text, then the usage
        // hint.
        assertEquals(List.of("main.c", "3 lines", "Use on a terminal or a robot to copy a program."), tooltip(saved));
    }

    @Test
    void aWrittenDiskThatNoLongerDecodesIsUnreadableNotBlank() {
        class_1799 disk = new class_1799(TelretraContent.PROGRAM_DISK);
        class_2487 tag = new class_2487();
        // The tag uses the telretra_ names the disk reads: version 1 is readable, but
        // telretra_files holds a string where a map is expected.
        tag.method_10566("telretra_schema_version", NbtOps.INSTANCE.createInt(1));
        tag.method_10566("telretra_files", NbtOps.INSTANCE.createString("not a map"));
        disk.method_7980(tag);

        // A disk with data that does not decode is neither blank nor readable, and its whole
        // tooltip is one line saying so.
        assertFalse(ProgramDisk.blank(disk));
        assertTrue(ProgramDisk.unreadable(disk));
        assertEquals(List.of("This disk cannot be read."), tooltip(disk));
    }

    private static List<String> tooltip(class_1799 disk) {
        List<class_2561> lines = new ArrayList<>();
        // The tooltip method is called with a null second argument and an empty anonymous
        // class_1836.
        disk.method_7909().method_7851(disk, null, lines, new class_1836() { });
        return lines.stream().map(class_2561::getString).toList();
    }
}
