/*
 * Queries an editing service built over a one-file workspace whose text stops in the middle of a
 * bot_store call. The tests check that completion and signature help work on this unfinished text,
 * and that a profile's function list shapes what completion offers.
 */
package telretra.lang.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import telretra.lang.profile.LanguageProfile;

class EditingServiceTest {

  private static final String MAIN = """
      #include <telretra/bot.h>
      int steps = 3;
      int main(void) {
          int stone = 0;
          bot_store("stone", st
      }
      """;

  private static EditingService service(LanguageProfile profile) {
    Workspace workspace = new Workspace();
    workspace.open("main.c", MAIN);
    return EditingService.builder(workspace).profile(profile).build();
  }

  @Test
  void completionOffersVisibleNamesAndCountsLockedFunctions() {
    EditingService service = service(
        new LanguageProfile("novice", null, null, Set.of("bot_dig", "bot_store")));
    // At the caret after "st", the visible names starting with st are offered: the global steps
    // and the local stone, whose detail is its type.
    List<CompletionItem> items = service.completion("main.c", new Position(4, 25)).items();
    assertEquals(List.of("steps", "stone"),
        items.stream().map(CompletionItem::label).toList());
    assertEquals("int", items.get(1).detail());

    List<CompletionItem> bots = service.completion("main.c", new Position(4, 8)).items();
    assertEquals(List.of("bot_dig", "bot_store"), bots.stream()
        .filter(item -> !item.isLockedSummary()).map(CompletionItem::label).toList());
    assertEquals(Optional.of("doc.api.bot_dig"), bots.get(0).documentation());
    CompletionItem summary = bots.get(bots.size() - 1);
    assertTrue(summary.isLockedSummary());
    // The summary stands for the 11 functions this profile keeps locked.
    assertEquals(11, summary.lockedCount());
  }

  @Test
  void signatureHelpNamesTheArgumentAtTheCaret() {
    EditingService service = service(new LanguageProfile("all", null, null, null));
    SignatureHelp help = service.signatureHelp("main.c", new Position(4, 25)).orElseThrow();
    assertEquals("int bot_store(const char *item, int count)", help.signature().label());
    // The caret sits after the comma, so the second parameter, int count, is active.
    assertEquals(1, help.activeParameter());
    assertEquals("int count", help.signature().parameters().get(1).label());
    assertEquals(Optional.empty(), service.signatureHelp("main.c", new Position(3, 10)));
    // Both signature queries ran on the same text, and the count shows they shared one analysis.
    assertEquals(1, service.analysisCount());
  }
}
