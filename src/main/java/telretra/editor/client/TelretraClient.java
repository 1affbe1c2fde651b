package telretra.editor.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_632;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.automaton.MinerEntity;
import telretra.common.automaton.VisualState;
import telretra.common.content.BuiltinContent;
import telretra.common.debug.BlackBoxData;
import telretra.common.mission.ReportData;
import telretra.common.net.Payloads;
import telretra.common.progression.BoardData;
import telretra.common.progression.CodexBlock;
import telretra.common.progression.ProgressSyncData;
import telretra.common.server.CodeScrolls;
import telretra.common.terminal.EditorProfiles;
import telretra.common.terminal.Marker;
import telretra.common.terminal.ProgramCompiler;
import telretra.compat.canvas.AdvancementTab;
import telretra.compat.canvas.ClientHooks;
import telretra.compat.canvas.TelretraKeys;
import telretra.compat.canvas.ToastWindow;
import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.content.model.CodexEntry;
import telretra.content.model.Quest;
import telretra.content.model.SkillTreeNode;
import telretra.content.pack.ContentPack;
import telretra.editor.codex.CodexIndexModel;
import telretra.editor.codex.CodexIndexScreen;
import telretra.editor.codex.CodexModel;
import telretra.editor.codex.CodexScreen;
import telretra.editor.codex.LibraryScreen;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;
import telretra.editor.hub.QuestsScreen;
import telretra.editor.hub.StatsModel;
import telretra.editor.hub.StatsScreen;
import telretra.editor.model.ConsolePanel;
import telretra.editor.model.MinerLink;
import telretra.editor.model.PaletteRow;
import telretra.editor.net.ClientNet;
import telretra.editor.net.LanguageReporter;
import telretra.editor.progress.MissionBoardModel;
import telretra.editor.progress.MissionBoardScreen;
import telretra.editor.progress.SkillTreeModel;
import telretra.editor.progress.SkillTreeScreen;
import telretra.editor.quest.QuestListModel;
import telretra.editor.report.ReportActions;
import telretra.editor.report.ReportModel;
import telretra.editor.report.ReportScreen;
import telretra.editor.screen.EditorActions;
import telretra.editor.screen.EditorScreen;
import telretra.editor.screen.WorkspaceCompletions;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.profile.LanguageProfile;

/** Client-only wiring — screens, the open keybind, and the synced-state cache. */
public final class TelretraClient {
  // 75 is the K key.
  private static final class_304 OPEN = TelretraKeys.mapping("ui.telretra.hub.key.open", 75);
  /** One key per hub tab, unbound by default. */
  private static final Map<HubTab, class_304> TAB_KEYS = tabKeys();

  private static final String NO_SERVER_KEY = "ui.telretra.hub.no_server";
  private static Supplier<@Nullable String> contact = () -> null;
  /** A black box held until its mission report arrives, or goes stale. */
  private static @Nullable BlackBoxData pendingBox;
  private static long pendingBoxTick;
  private static @Nullable ReportData pendingReport;
  /**
   * Snippet ids already in the library, and whether the first sync has landed. The first sync is
   * history, not news: without the flag every already learned snippet would be toasted.
   */
  private static Set<String> library = Set.of();
  private static boolean librarySynced;

  private TelretraClient() {}

  public static void install(Supplier<@Nullable String> modContact) {
    contact = modContact;
    CodexBlock.setClientOpener(() -> openHub(class_310.method_1551(), HubTab.CODEX));
    ClientNet.handle(
        Payloads.OpenEditor.TYPE,
        (payload, context) ->
            openEditor(
                payload.terminal(),
                payload.path(),
                payload.files(),
                payload.profile(),
                payload.model(),
                payload.miner(),
                payload.miner() != -1));
    ClientNet.handle(Payloads.Diagnostics.TYPE, (payload, context) -> diagnostics(payload.markers()));
    ClientNet.handle(
        Payloads.MissionReport.TYPE, (payload, context) -> missionReport(payload.data()));
    ClientNet.handle(Payloads.BlackBox.TYPE, (payload, context) -> blackBox(payload.data()));
    ClientNet.handle(Payloads.ProgressSync.TYPE, (payload, context) -> progressSync(payload.data()));
    ClientNet.handle(
        Payloads.QuestSync.TYPE, (payload, context) -> questSync(payload.done(), payload.codex()));
    ClientNet.handle(Payloads.LibrarySync.TYPE, (payload, context) -> librarySync(payload.learned()));
    ClientNet.handle(
        Payloads.ConsoleText.TYPE,
        (payload, context) -> consoleText(payload.text(), payload.stderr()));
    ClientNet.handle(Payloads.OpenSkillTree.TYPE, (payload, context) -> openSkillTree());
    ClientNet.handle(Payloads.OpenBoard.TYPE, (payload, context) -> openBoard(payload.data()));
    ClientNet.handle(
        Payloads.FileChanged.TYPE,
        (payload, context) -> fileChanged(payload.terminal(), payload.path(), payload.text()));
    ClientNet.handle(
        Payloads.FileRemoved.TYPE,
        (payload, context) -> fileRemoved(payload.terminal(), payload.path()));
  }

  /** Every hub keybind: the open key and the tab keys. */
  public static Collection<class_304> keys() {
    List<class_304> keys = new ArrayList<>();
    keys.add(OPEN);
    keys.addAll(TAB_KEYS.values());
    return keys;
  }

  /** Whether this server answers our channels — only then is the hub ours to open. */
  static boolean telretraServer() {
    return ClientNet.canSend(Payloads.HubOpened.TYPE);
  }

  /** Asks for the board; the screen opens when the reply lands. */
  private static void openBoardRequest() {
    ClientNet.send(new Payloads.OpenBoardRequest());
  }

  /** Asks the server to start a mission. */
  private static void startMission(String missionId) {
    ClientNet.send(new Payloads.StartMission(missionId));
  }

  /** Reports a codex read, if the server accepts that payload. */
  private static void codexRead(String entry) {
    // Servers that do not accept codex-read payloads are not sent one.
    if (ClientNet.canSend(Payloads.CodexRead.TYPE)) {
      ClientNet.send(new Payloads.CodexRead(entry));
    }
  }

  public static void joined() {
    // Fill the library ahead of use, off the client thread.
    class_156.method_18349().execute(() -> BuiltinContent.pack().ifPresent(LibraryScreen::warm));
  }

  /** Disconnects drop the cache — the next server says what is true. */
  public static void disconnected() {
    // Every synced cache is reset so that nothing from the previous server shows on the next one.
    HubScreen.forget();
    ClientProgress.clear();
    ClientQuests.clear();
    library = Set.of();
    // Resetting the flag makes the next server's first library sync count as history again.
    librarySynced = false;
    pendingBox = null;
    pendingReport = null;
    ConsolePanel.shared().clear();
  }

  private static void openEditor(
      class_2338 terminal,
      String path,
      Map<String, String> files,
      String profileId,
      String model,
      int miner,
      boolean linked) {
    class_310 client = class_310.method_1551();
    LanguageProfile profile = profileOf(client, profileId, model, miner);
    EditorScreen editor = new EditorScreen(
        path,
        files,
        profile,
        ProgramCompiler.localeOf(Mc.language(client)),
        new WorkspaceCompletions(path, files, profile),
        new PacketActions(terminal),
        new MinerLink(
            linked,
            !model.isEmpty(),
            () -> visualOf(client, miner),
            () -> gaugeOf(client, miner),
            () -> awaitingOf(client, miner),
            () -> hardwareOf(client, miner)),
        client.field_1697.toPath().resolve("config").resolve("telretra-editor.properties"),
        ClientProgress.current().startingLevel(),
        ClientProgress.current().blocksEnabled());
    editor.setLibrary(libraryRows(client));
    Mc.setScreen(client, editor);
    // Both pending values are taken and cleared before use, so a held report or box is shown by at
    // most one editor opening.
    ReportData held = pendingReport;
    BlackBoxData box = pendingBox;
    pendingReport = null;
    pendingBox = null;
    // A report held for another terminal is dropped, together with its box.
    if (held != null && !terminal.equals(class_2338.method_10092(held.terminal()))) {
      box = null;
      held = null;
    }
    // The black box goes up first; the report waits behind it.
    if (box != null) {
      editor.showBlackBox(box);
    }
    if (held != null) {
      ReportData report = held;
      editor.holdReport(() -> openReport(client, report));
    }
  }

  private static void diagnostics(List<Marker> markers) {
    if (Mc.screen(class_310.method_1551()) instanceof EditorScreen editor) {
      editor.setDiagnostics(markers);
    }
  }

  /** Opens a report, or holds it behind an open or just received black box. */
  private static void missionReport(ReportData data) {
    class_310 client = class_310.method_1551();
    Runnable open = () -> openReport(client, data);
    if (Mc.screen(client) instanceof EditorScreen editor) {
      if (editor.blackBoxOpen()) {
        editor.holdReport(open); // the black box is showing — it goes first
      } else {
        open.run();
      }
      return;
    }
    // A box received within the last tick belongs to this report — hold the report for the box.
    if (pendingBox != null && clientTick(client) - pendingBoxTick <= 1) {
      pendingReport = data;
      return;
    }
    pendingBox = null; // a box with no report behind it is waiting for nothing
    open.run();
  }

  /** Shows the black box in an open editor, or holds it until the editor opens. */
  private static void blackBox(BlackBoxData data) {
    class_310 client = class_310.method_1551();
    if (Mc.screen(client) instanceof EditorScreen editor) {
      editor.showBlackBox(data);
    } else {
      // Receiving a box with no editor open discards any held report, since a report only ever
      // waits behind the box that came just before it.
      pendingBox = data;
      pendingBoxTick = clientTick(client);
      pendingReport = null;
    }
  }

  /** Replaces the progress view; rebuilds the skill tree only while it is open. */
  private static void progressSync(ProgressSyncData data) {
    class_310 client = class_310.method_1551();
    ClientProgress.set(data);
    // The skill tree is rebuilt only while it is on screen; other screens read progress when they
    // are next built.
    if (Mc.screen(client) instanceof SkillTreeScreen skills) {
      // Rebuild on the received view, keeping the open branch and focus.
      Mc.setScreen(client, skillTree(client, skills.branch(), skills.focusedNodeId().orElse(null)));
    }
  }

  /** The quest state updates at once; each newly finished quest gets its own toast. */
  private static void questSync(List<String> done, List<String> codex) {
    class_310 client = class_310.method_1551();
    // Only the ids newly finished in this sync come back, and each gets one toast.
    Set<String> fresh = ClientQuests.set(done, codex);
    if (!fresh.isEmpty()) {
      var tree =
          QuestListModel.tree(
              quests(), ClientQuests.done(), render(client));
      // Toasts follow tree order, not the order the server listed the ids.
      for (var node : tree) {
        if (fresh.contains(node.id().toString())) {
          toast(
              client,
              "ui.telretra.quest.toast",
              node.title(),
              QuestsScreen.icon(node));
        }
      }
    }
    // An open quest screen rebuilds in place, without a reopen.
    if (Mc.screen(client) instanceof QuestsScreen) {
      // The quest screen is replaced with a rebuilt one so it picks up the new state.
      Mc.setScreen(client, quests(client));
    }
  }

  /** Remembers the learned snippets and toasts those new since the last sync. */
  private static void librarySync(List<String> learnedIds) {
    class_310 client = class_310.method_1551();
    Set<String> learned = Set.copyOf(learnedIds);
    // The first sync after joining yields no fresh ids, so snippets learned earlier are not
    // toasted again.
    Set<String> fresh = ClientQuests.newlyDone(library, learned, librarySynced);
    // The new set replaces the old one wholesale, so a snippet missing from this sync counts as
    // unlearned.
    library = learned;
    librarySynced = true;
    Function<MessageKey, String> render = render(client);
    class_1799 scroll = CodeScrolls.ITEM.method_7854();
    BuiltinContent.pack().stream()
        .flatMap(pack -> pack.snippets().values().stream())
        .filter(snippet -> fresh.contains(snippet.id().toString()))
        .forEach(snippet -> toast(client, "ui.telretra.snippet.toast", render.apply(snippet.title()), scroll));
  }

  /** Appends a program's output stream to the shared console buffer. */
  private static void consoleText(String text, boolean stderr) {
    ConsolePanel.shared().append(text, stderr);
  }

  private static void openSkillTree() {
    class_310 client = class_310.method_1551();
    Mc.setScreen(client, skillTree(client));
  }

  /** Opens the mission board the server sent. */
  private static void openBoard(BoardData data) {
    class_310 client = class_310.method_1551();
    Mc.setScreen(
        client,
        new MissionBoardScreen(
            MissionBoardModel.of(data), TelretraClient::startMission, hub(client)));
  }

  /** Passes a changed file to an open editor showing the same terminal. */
  private static void fileChanged(class_2338 terminal, String path, String text) {
    // Changes for another terminal are ignored so they cannot overwrite the open workspace.
    if (Mc.screen(class_310.method_1551()) instanceof EditorScreen editor && editor.showsTerminal(terminal)) {
      editor.fileChanged(path, text);
    }
  }

  /** Passes a removed file to an open editor showing the same terminal. */
  private static void fileRemoved(class_2338 terminal, String path) {
    if (Mc.screen(class_310.method_1551()) instanceof EditorScreen editor && editor.showsTerminal(terminal)) {
      editor.fileRemoved(path);
    }
  }

  private static Map<HubTab, class_304> tabKeys() {
    Map<HubTab, class_304> keys =
        new EnumMap<>(HubTab.class);
    for (HubTab tab : HubTab.values()) {
      // Each tab key starts unbound, so none takes a key until the player assigns one.
      keys.put(tab, TelretraKeys.mapping(tab.keyName(), class_3675.field_16237.method_1444()));
    }
    // The map is read-only after setup, and the enum map iterates in the tabs' declared order.
    return Collections.unmodifiableMap(keys);
  }

  /** Consumes the hub key presses and opens the hub while in a world with no screen open. */
  public static void tick(class_310 client) {
    LanguageReporter.tick(client);
    // A developer's automation target, wired by a JVM property and inert otherwise.
    if (PROBE != null) {
      PROBE.accept(client);
    }
    boolean pressed = false;
    // Draining every queued press each tick keeps a burst of presses from opening the hub again on
    // later ticks.
    while (OPEN.method_1436()) {
      pressed = true;
    }
    @Nullable HubTab requested = null;
    for (var entry : TAB_KEYS.entrySet()) {
      // When several tab keys were pressed in one tick, the last one drained wins.
      while (entry.getValue().method_1436()) {
        requested = entry.getKey();
      }
    }
    // The hub opens only in a world and over no other screen, so a key press never replaces an
    // open menu.
    if ((pressed || requested != null) && Mc.screen(client) == null && Mc.player(client) != null) {
      openHub(client, requested);
    }
  }

  /** Opens the hub on the requested, remembered, or most useful tab. */
  public static void openHub(class_310 client, @Nullable HubTab requested) {
    // Without the server's channels there is nothing to talk to, so the player gets an action-bar
    // note instead of an empty hub.
    if (!telretraServer()) {
      class_746 player = Mc.player(client);
      if (player != null) {
        ClientHooks.actionBar(player, Texts.translatable(NO_SERVER_KEY));
      }
      return;
    }
    // The server is told the hub opened before any tab is chosen, including the story tab that
    // waits on a reply.
    ClientNet.send(new Payloads.HubOpened());
    var shown = HubTab.shown(ClientProgress.current().storyEnabled());
    var tutorialDone =
        QuestListModel.tutorialFinished(quests(), ClientQuests.done());
    // Tab choice goes by the requested tab, then the last one shown, then what progress and the
    // tutorial suggest.
    @Nullable class_437 target = switch (HubTab.pick(requested, HubScreen.last(), shown, tutorialDone)) {
      // The board comes from the server: ask for it, and open on the reply.
      case STORY -> { openBoardRequest(); yield null; }
      case SKILLS -> skillTree(client);
      case CODEX -> codexIndex(client);
      case STATS -> stats(client);
      case QUESTS -> quests(client);
    };
    if (target != null) {
      Mc.setScreen(client, target);
    }
  }

  /** The shared hub frame: shown tabs, tab switching, and key matching. */
  private static Hub hub(class_310 client) {
    return new Hub(
        HubTab.shown(ClientProgress.current().storyEnabled()),
        tab -> openHub(client, tab),
        input -> TelretraKeys.matches(OPEN, input),
        input ->
            TAB_KEYS.entrySet().stream()
                .filter(entry -> TelretraKeys.matches(entry.getValue(), input))
                .map(Map.Entry::getKey)
                .findFirst());
  }

  private static long clientTick(class_310 client) {
    class_638 level = Mc.level(client);
    // With no level loaded the tick is -1; a box stored then pairs only with a report that also
    // arrives outside a level.
    return level == null ? -1 : level.method_8510();
  }

  static SkillTreeScreen skillTree(class_310 client) {
    return new SkillTreeScreen(skillTreeModel(client), hub(client));
  }

  /** Rebuilds keeping the branch and node that were open. */
  private static SkillTreeScreen skillTree(
      class_310 client,
      SkillTreeNode.Tree branch,
      @Nullable ContentId focus) {
    return new SkillTreeScreen(skillTreeModel(client), branch, focus, hub(client));
  }

  private static SkillTreeModel skillTreeModel(class_310 client) {
    List<SkillTreeNode> nodes =
        BuiltinContent.pack().map(pack -> List.copyOf(pack.skillNodes().values())).orElse(List.of());
    Messages messages = BuiltinContent.messages(ProgramCompiler.localeOf(Mc.language(client)));
    return SkillTreeModel.of(
        nodes, ClientProgress.current(), key -> messages.format(key).orElse(key.toString()));
  }

  private static void openReport(class_310 client, ReportData data) {
    // An open editor is closed before the report replaces it.
    if (Mc.screen(client) instanceof EditorScreen editor) {
      // The editor is closed through its own close path first, so it can finish its teardown
      // before the report takes the screen.
      editor.method_25419();
    }
    Mc.setScreen(client, report(client, data));
  }

  /** A report screen whose actions go to the terminal that filed it. */
  public static ReportScreen report(class_310 client, ReportData data) {
    EditorActions actions = new PacketActions(class_2338.method_10092(data.terminal()));
    @Nullable ContentId codex = codexId(data.codex());
    return new ReportScreen(
        ReportModel.of(data),
        new ReportActions(
            actions::reset,
            actions::revealHint,
            TelretraClient::openBoardRequest,
            codex == null
                ? null
                : () ->
                    Mc.setScreen(
                        client,
                        codex(client, codex, () -> Mc.setScreen(client, report(client, data))))));
  }

  private static @Nullable ContentId codexId(@Nullable String codex) {
    if (codex == null) {
      return null;
    }
    // A malformed codex id hides the codex action rather than failing the whole report.
    try {
      return ContentId.parse(codex);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The client's play language as a telretra locale. */
  static TelretraLocale locale(class_310 client) {
    return ProgramCompiler.localeOf(Mc.language(client));
  }

  /** A key's text in the play language, or the key itself when no text exists. */
  static Function<MessageKey, String> render(class_310 client) {
    Messages messages = BuiltinContent.messages(locale(client));
    return key -> messages.format(key).orElse(key.toString());
  }

  /** A codex id to its page in the play language — about carries the contact, an entry its text. */
  private static CodexModel codexPage(class_310 client, ContentId id) {
    TelretraLocale locale = locale(client);
    if (id.equals(CodexIndexModel.ABOUT_ID)) {
      return CodexModel.about(render(client), locale, contact.get());
    }
    Optional<ContentPack> loaded = BuiltinContent.pack();
    if (loaded.isPresent()) {
      ContentPack pack = loaded.get();
      CodexEntry entry = pack.codexEntries().get(id);
      if (entry != null) {
        // The read is reported on the client thread, since this page may be built from the codex
        // screen's background executor.
        client.execute(() -> codexRead(id.toString()));
        return CodexModel.of(entry, pack, locale, render(client));
      }
      // No entry: fall back to a text sheet keyed by the id's path.
      var key = "codex." + id.path();
      if (MessageKey.isValid(key)) {
        var sheet = CodexModel.sheet(new MessageKey(key), pack.texts(id.namespace()), locale);
        if (sheet.isPresent()) {
          return sheet.get();
        }
      }
    }
    // Nothing found: an empty page.
    return CodexModel.empty(Texts.translatable("ui.telretra.codex.title").getString(), locale);
  }

  /** Resolves a cross-link to its codex page. */
  static Function<ContentId, Optional<CodexModel>> follow(class_310 client) {
    return id -> Optional.of(codexPage(client, id));
  }

  /** Opens a codex page — every entry reference in the world funnels here. */
  public static class_437 codex(
      class_310 client, ContentId id, Runnable back) {
    return new CodexScreen(codexPage(client, id), back, follow(client), class_156.method_18349());
  }

  /** The listed doorway to every entry, built from shipped content. */
  static CodexIndexScreen codexIndex(class_310 client) {
    List<CodexIndexModel.Row> rows =
        BuiltinContent.pack().map(pack ->
                CodexIndexModel.of(
                    pack.codexEntries().values(),
                    pack.missions().values(),
                    TelretraClient::codexView,
                    render(client)))
            .orElse(List.of());
    return new CodexIndexScreen(
        rows, follow(client), class_156.method_18349(), hub(client), () -> Mc.setScreen(client, library(client)));
  }

  /** The library screen, reached from the codex index and returning to it. */
  private static LibraryScreen library(class_310 client) {
    // The set is captured once, so this screen shows the library as it stood when the screen was
    // built.
    Set<String> learned = library;
    return new LibraryScreen(
        BuiltinContent.pack()
            .map(pack -> LibraryScreen.entries(pack, learned, render(client)))
            .orElse(List.of()),
        () -> Mc.setScreen(client, codexIndex(client)),
        hub(client));
  }

  /** The library folded for the editor's palette — known entries with code only. */
  private static List<PaletteRow> libraryRows(class_310 client) {
    Set<String> learned = library;
    return BuiltinContent.pack()
        .map(pack -> LibraryScreen.entries(pack, learned, render(client)))
        .orElse(List.of())
        .stream()
        .filter(entry -> entry.known() && !entry.code().isEmpty())
        .map(entry -> new PaletteRow(entry.title(), entry.text(), entry.code()))
        .toList();
  }

  private static StatsScreen stats(class_310 client) {
    var pack = BuiltinContent.pack();
    return new StatsScreen(
        StatsModel.of(
            ClientProgress.current(),
            pack.map(content -> content.missions().values()).orElse(List.of()),
            pack.map(content -> content.codexEntries().values()).orElse(List.of()),
            pack.map(content -> content.skillNodes().values()).orElse(List.of()),
            TelretraClient::codexView,
            QuestListModel.doneCount(quests(), ClientQuests.done()),
            quests().size()),
        hub(client));
  }

  /** The quest tree, from local state. */
  private static QuestsScreen quests(class_310 client) {
    return new QuestsScreen(
        QuestListModel.tree(
            quests(), ClientQuests.done(), render(client)),
        hub(client),
        () -> {
          class_634 connection = client.method_1562();
          if (connection == null) {
            return;
          }
          class_632 advancements = connection.method_2869();
          AdvancementTab.open(client, advancements, TelretraMod.id("root"));
        });
  }

  static Collection<Quest> quests() {
    return BuiltinContent.pack().map(pack -> pack.quests().values()).orElse(List.of());
  }

  /** Shows one progression event in the advancement-toast form. */
  private static void toast(
      class_310 client,
      String key,
      String text,
      class_1799 icon) {
    ToastWindow.show(
        client, new TelretraToast(Texts.translatable(key), Texts.literal(text), icon));
  }

  /** Whether the client may see a codex reference, given progress and confirmed reads. */
  private static boolean codexView(String reference) {
    return ClientProgress.current().codex(reference, ClientQuests.codex());
  }

  /** The editor's language profile for the terminal's profile id, model, or linked miner. */
  private static LanguageProfile profileOf(
      class_310 client, String profileId, String model, int miner) {
    // With no model, a loaded miner's kits extend the base profile; otherwise the declared model rides.
    LanguageProfile base = EditorProfiles.byId(profileId);
    class_638 level = Mc.level(client);
    // The kit-based profile applies only when no model is declared and the miner entity is loaded
    // on this client; otherwise the declared model, possibly empty, is used.
    return model.isEmpty()
            && level != null
            && level.method_8469(miner) instanceof MinerEntity bot
        ? EditorProfiles.forKits(base, bot.kits())
        : EditorProfiles.forModel(base, model);
  }

  /**
   * The linked miner's visible state, straight from its tracked entity. Past unload or death it
   * answers IDLE.
   */
  private static VisualState visualOf(class_310 client, int id) {
    class_638 level = Mc.level(client);
    // The entity is looked up on every call, so the editor follows the miner live and falls back
    // once it unloads or dies.
    return level != null && level.method_8469(id) instanceof MinerEntity miner
        ? miner.visual()
        : VisualState.IDLE;
  }

  /** The linked miner's gauge, read off its tracked entity like the visual above. */
  private static int gaugeOf(class_310 client, int id) {
    class_638 level = Mc.level(client);
    return level != null && level.method_8469(id) instanceof MinerEntity miner ? miner.gauge() : 0;
  }

  /** The hardware tiers installed in the linked miner — zero when it is not loaded. */
  private static int hardwareOf(class_310 client, int id) {
    class_638 level = Mc.level(client);
    return level != null && level.method_8469(id) instanceof MinerEntity miner
        ? miner.hardwareTiers()
        : 0;
  }

  /** Whether the linked miner is awaiting input. */
  private static boolean awaitingOf(class_310 client, int id) {
    class_638 level = Mc.level(client);
    return level != null
        && level.method_8469(id) instanceof MinerEntity miner
        && miner.awaitingInput();
  }

  /**
   * The development seam: a JVM property naming a class with a {@code public static
   * tick(MinecraftClient)}, run once per tick. Nothing set, nothing runs. An unresolvable target is
   * a configuration error made loud when this class loads.
   */
  private static final @Nullable Consumer<class_310> PROBE =
      probe(System.getProperty("telretra.client.probe"));

  private static @Nullable Consumer<class_310> probe(@Nullable String className) {
    if (className == null) {
      return null;
    }
    try {
      Method tick =
          Class.forName(className).getMethod("tick", class_310.class);
      // The method is resolved once; each tick only invokes it, and an invocation error is
      // rethrown unchecked.
      return client -> {
        try {
          tick.invoke(null, client);
        } catch (ReflectiveOperationException failure) {
          throw new IllegalStateException(failure);
        }
      };
    } catch (ReflectiveOperationException failure) {
      // A property naming a missing class or method fails class loading instead of being ignored.
      throw new IllegalStateException("telretra.client.probe " + className, failure);
    }
  }
}
