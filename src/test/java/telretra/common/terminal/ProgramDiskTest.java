package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import telretra.common.TelretraContent;
import telretra.common.persistence.ProjectData;

/** A program disk's data: written into the stack, kept when the stack is saved, shown in its tooltip. */
class ProgramDiskTest {

    @BeforeAll
    static void content() {
        TelretraContent.register();
    }

    @Test
    void aWrittenDiskKeepsItsProgramWhenSavedAndListsItInTheTooltip() {
        class_1799 disk = new class_1799(TelretraContent.PROGRAM_DISK);
        assertTrue(ProgramDisk.blank(disk));
        ProjectData project = ProjectData.of(Map.of("main.c", "int main() {\n  return 0;\n}\n"));

        ProgramDisk.write(disk, project);
        class_1799 saved = class_1799.method_7915(disk.method_7953(new class_2487()));

        assertEquals(Optional.of(project), ProgramDisk.read(saved));
        assertEquals(List.of("main.c", "3 lines", "Use on a terminal or a robot to copy a program."), tooltip(saved));
    }

    @Test
    void aWrittenDiskThatNoLongerDecodesIsUnreadableNotBlank() {
        class_1799 disk = new class_1799(TelretraContent.PROGRAM_DISK);
        class_2487 tag = new class_2487();
        tag.method_10566("telretra_schema_version", NbtOps.INSTANCE.createInt(1));
        tag.method_10566("telretra_files", NbtOps.INSTANCE.createString("not a map"));
        disk.method_7980(tag);

        assertFalse(ProgramDisk.blank(disk));
        assertTrue(ProgramDisk.unreadable(disk));
        assertEquals(List.of("This disk cannot be read."), tooltip(disk));
    }

    private static List<String> tooltip(class_1799 disk) {
        List<class_2561> lines = new ArrayList<>();
        disk.method_7909().method_7851(disk, null, lines, new class_1836() { });
        return lines.stream().map(class_2561::getString).toList();
    }
}
