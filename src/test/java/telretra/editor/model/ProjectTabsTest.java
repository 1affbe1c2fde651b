/*
 * Opens two files as tabs and checks how ProjectTabs handles outside changes. A tab with unsaved
 * typing keeps its text, is marked external and reports CHANGED_KEPT_KEY. A clean tab takes the
 * new text and reports CHANGED_KEY. The test also checks the refusal keys for deleting main.c and
 * for renaming onto an existing name, and that deleting the active tab makes main.c current.
 */
package telretra.editor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import telretra.editor.screen.WorkspaceCompletions;
import telretra.lang.profile.Profiles;

class ProjectTabsTest {

  @Test
  void tabsKeepUnsavedEditsOverExternalChangesAndRefuseWhatTheTerminalWould() {
    Map<String, String> files = Map.of("main.c", "int main(void) {}\n", "util.h", "int x;\n");
    ProjectTabs tabs = new ProjectTabs("main.c", files, (path, text) -> new EditorModel(text,
        new WorkspaceCompletions(path, files), LockedWords.of(Profiles.SANDBOX), path));
    assertEquals(List.of("main.c", "util.h"), tabs.paths());
    assertTrue(tabs.activate("util.h"));
    // The typed slash makes util.h dirty, and that decides how the next change to it is handled.
    tabs.current().type('/');

    assertEquals(Optional.of(ProjectTabs.CHANGED_KEPT_KEY), tabs.fileChanged("util.h", "int y;\n"));
    assertTrue(tabs.isExternal("util.h"));
    // takePendingExternal answers true once and then false, so each outside change is taken a
    // single time.
    assertTrue(tabs.takePendingExternal("util.h"));
    assertFalse(tabs.takePendingExternal("util.h"));
    assertEquals(Optional.of(ProjectTabs.CHANGED_KEY), tabs.fileChanged("main.c", "int main(void) { }\n"));
    assertEquals("int main(void) { }\n", tabs.model("main.c").orElseThrow().text());
    // main.c took the outside text and so stays clean; only util.h has unsaved edits.
    assertEquals(List.of("util.h"), tabs.dirtyPaths());

    assertEquals(Optional.of("ui.telretra.editor.file.refused.main_protected"),
        tabs.refuse(FileOp.DELETE, "main.c", ""));
    assertEquals(Optional.of("ui.telretra.editor.file.refused.exists"),
        tabs.refuse(FileOp.RENAME, "util.h", "main.c"));
    tabs.confirmDelete("util.h");
    assertEquals("main.c", tabs.currentPath());
  }
}
