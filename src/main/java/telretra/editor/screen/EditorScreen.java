package telretra.editor.screen;

import java.util.List;
import java.util.Map;

import telretra.common.Numbers;
import telretra.common.automaton.Upgrade;
import telretra.common.automaton.VisualState;
import telretra.common.terminal.TextImport;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.TelretraKeys;
import telretra.compat.canvas.TelretraScreen;
import telretra.compat.canvas.TextField;
import telretra.editor.blocks.BlockLayout;
import telretra.editor.blocks.BlockNarration;
import telretra.editor.blocks.Callee;
import telretra.editor.blocks.FieldEditor;
import telretra.editor.gui.ChoiceButton;
import telretra.editor.gui.PushButton;
import telretra.editor.model.BlackBoxModel;
import telretra.editor.model.CallStackModel;
import telretra.editor.model.DiagnosticPanel;
import telretra.editor.model.EditorModel;
import telretra.editor.model.EditorNarration;
import telretra.editor.model.Highlighter;
import telretra.editor.model.InputLine;
import telretra.editor.model.KeyCommand;
import telretra.editor.model.LockedWords;
import telretra.editor.model.MinerLink;
import telretra.editor.model.ProjectTabs;
import telretra.editor.model.ToolbarState;
import telretra.editor.text.TextPosition;
import telretra.lang.blocks.Block;
import telretra.lang.blocks.BlockChange;
import telretra.lang.blocks.BlockDocument;
import telretra.lang.blocks.BlockEdits;
import telretra.lang.blocks.Projector;
import telretra.lang.edit.IncludeResolverFactory;
import telretra.lang.edit.LibraryIndexes;
import telretra.lang.edit.Position;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.preprocess.InMemoryIncludeResolver;
import telretra.lang.source.LineMap;

/// C editor screen with text, block and split views, a black box debugger pane, diagnostics and a console.
public final class EditorScreen extends TelretraScreen {
    static final String TITLE_KEY = "ui.telretra.editor.title";
    static final String SAVE_KEY = "ui.telretra.editor.save";
    static final String COMPILE_KEY = "ui.telretra.editor.compile";
    static final String RUN_KEY = "ui.telretra.editor.run";
    static final String PAUSE_KEY = "ui.telretra.editor.pause";
    static final String STEP_KEY = "ui.telretra.editor.step";
    static final String STOP_KEY = "ui.telretra.editor.stop";
    static final String RESET_KEY = "ui.telretra.editor.reset";
    static final String CLOSE_KEY = "ui.telretra.editor.close";
    static final String STATE_KEY_PREFIX = "ui.telretra.editor.state.";
    static final String NO_MINER_KEY = "ui.telretra.terminal.no_miner";
    static final String GAUGE_KEY = "ui.telretra.editor.gauge";
    static final String HARDWARE_KEY_PREFIX = "ui.telretra.editor.hardware.";
    static final String INPUT_KEY = "ui.telretra.editor.input";
    static final String VIEW_KEY = "ui.telretra.editor.view";
    static final String VIEW_TEXT_KEY = "ui.telretra.editor.view.text";
    static final String VIEW_BLOCKS_KEY = "ui.telretra.editor.view.blocks";
    static final String VIEW_SPLIT_KEY = "ui.telretra.editor.view.split";
    static final String VIEW_TOOLTIP_KEY = "ui.telretra.editor.view.tooltip";
    static final String THEME_KEY = "ui.telretra.editor.theme";
    static final String THEME_DARK_KEY = "ui.telretra.editor.theme.dark";
    static final String THEME_LIGHT_KEY = "ui.telretra.editor.theme.light";
    static final String THEME_TOOLTIP_KEY = "ui.telretra.editor.theme.tooltip";
    static final String FONT_SCALE_KEY = "ui.telretra.editor.font_scale";
    static final String FONT_SCALE_VALUE_KEY = "ui.telretra.editor.font_scale.value";
    static final String FONT_SCALE_TOOLTIP_KEY = "ui.telretra.editor.font_scale.tooltip";
    static final String DYSLEXIC_KEY = "ui.telretra.editor.dyslexic_font";
    static final String DYSLEXIC_TOOLTIP_KEY = "ui.telretra.editor.dyslexic_font.tooltip";
    static final String FOCUS_KEY_PREFIX = "ui.telretra.editor.focus.";
    static final String FIND_COUNT_KEY = "ui.telretra.editor.find.count";
    static final String FIND_REPLACED_KEY = "ui.telretra.editor.find.replaced";
    static final String FIND_PROMPT_KEY = "ui.telretra.editor.find.prompt";
    static final String REPLACE_PROMPT_KEY = "ui.telretra.editor.find.replace_prompt";
    static final String SHEET_TITLE_KEY = "ui.telretra.editor.sheet.title";
    static final String SHEET_LAYOUT_KEY = "ui.telretra.editor.sheet.layout";
    static final String DEFINITION_NONE_KEY = "ui.telretra.editor.definition.none";
    static final String TAB_NEW_KEY = "ui.telretra.editor.tab.new";
    static final String FILE_NEW_KEY = "ui.telretra.editor.file.new";
    static final String FILE_RENAME_KEY = "ui.telretra.editor.file.rename";
    static final String FILE_CONFIRM_DELETE_KEY = "ui.telretra.editor.file.confirm_delete";
    static final String FILE_CONFIRM_DELETE_DIRTY_KEY = "ui.telretra.editor.file.confirm_delete_dirty";
    static final String CONSOLE_TITLE_KEY = "ui.telretra.console.title";
    static final String CONSOLE_PROMPT_KEY = "ui.telretra.console.prompt";
    static final String CONSOLE_QUEUED_KEY = "ui.telretra.console.queued";
    static final String FUNCTIONS_KEY = "ui.telretra.editor.functions";
    static final String PALETTE_TITLE_KEY = "ui.telretra.editor.palette.title";
    static final String PALETTE_HINT_KEY = "ui.telretra.editor.palette.hint";
    static final String PALETTE_ROW_KEY = "ui.telretra.editor.palette.row";
    static final String PALETTE_EMPTY_KEY = "ui.telretra.editor.palette.empty";
    static final String PALETTE_LIBRARY_KEY = "ui.telretra.editor.palette.library";
    static final String PALETTE_FILTER_KEY = "ui.telretra.editor.palette.filter";
    static final String IDLE_HINT_KEY = "ui.telretra.editor.hint.idle";
    private static final String API_DOC_PREFIX = "doc.api.";
    static final net.minecraft.class_2960 DYSLEXIC_FONT = new net.minecraft.class_2960("telretra", "dyslexic");
    /// Benchmark knob: opens the screen with a generated program of this many lines; zero disables it.
    static final int BENCH_LINES = Integer.getInteger("telretra.editor.benchLines", 0);
    private static final int MARGIN = 8;
    private static final int TOP = 20;
    private static final int TAB_HEIGHT = 14;
    private static final int TAB_NEW_WIDTH = 26;
    private static final int STATUS_TICKS = 60;
    private static final int ARCHIVE_TICKS = 240;
    private static final String BRACKETS = "([{)]}";
    private static final int BOTTOM_BAR = 60;
    private static final int INPUT_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 72;
    private static final int BUTTON_HEIGHT = 20;
    private static final int RESET_WIDTH = 110;
    private static final int FUNCTIONS_WIDTH = 90;
    private static final int ORDER_SETTINGS = 0;
    private static final int ORDER_TABS = 1;
    private static final int ORDER_PROMPT = 2;
    private static final int ORDER_TOOLBAR = 3;
    private static final int SETTING_WIDTH = 74;
    private static final int DYSLEXIC_WIDTH = 162;
    private static final int SETTING_HEIGHT = 16;
    private static final int POPUP_ROWS = 8;
    private static final int POPUP_WIDTH = 160;
    static final int HOVER_TICKS = 10;
    private static final int FOLD_COLUMN = 9;
    private static final int FOLD_X = 8;
    private static final telretra.i18n.MessageKey LOCKED_SUMMARY_KEY = new telretra.i18n.MessageKey(
            "completion.locked_summary");
    private static final telretra.i18n.MessageKey NO_SIGNATURE_KEY = new telretra.i18n.MessageKey(
            "completion.no_signature");
    private static final int PANEL_ROWS = 12;
    static final int CONSOLE_ROWS = 6;
    private static final int CONSOLE_ROWS_BLOCKS = 2;
    private static final int SHORT_WINDOW = 300;
    private static final int BLOCKS_MIN_HEIGHT = 55;
    private static final int SCROLL_BAR = 4;
    private static final int UNDERLINE_MIN = 3;
    private static final int SHEET_CHORD_WIDTH = 88;
    private static final telretra.i18n.MessageKey CODEX_LABEL_KEY = new telretra.i18n.MessageKey("diag.label.codex");
    private static final java.util.Set<VisualState> BUSY = java.util.EnumSet.of(VisualState.RUNNING,
            VisualState.DIGGING, VisualState.WORKING);

    enum Region {
        CODE,
        BLOCKS,
        PALETTE,
        BOX,
        VARIABLES,
        PANEL,
        CONSOLE,
        INPUT,
        TOOLBAR
    }

    /// The tab prompt's current duty.
    enum Prompt {
        NONE,
        FIND,
        REPLACE,
        CREATE,
        RENAME,
        DELETE
    }

    private final ProjectTabs tabs;
    private final telretra.lang.profile.LanguageProfile profile;
    private final telretra.editor.model.EditorModel.CompletionProvider completions;
    private final EditorActions actions;
    private final MinerLink link;
    private final InputLine input = new InputLine();
    private final java.nio.file.Path settingsFile;
    private final java.util.concurrent.ExecutorService worker;
    private final telretra.editor.model.LiveDiagnostics live;
    private final telretra.editor.model.LocaleListener localeListener;
    private telretra.i18n.TelretraLocale locale;
    private boolean skipDriftWarning;
    private @org.jspecify.annotations.Nullable String codexLabel;
    private int @org.jspecify.annotations.Nullable [] docLink;
    private @org.jspecify.annotations.Nullable ChoiceButton<Float> fontButton;
    private EditorSettings settings;
    private Theme theme = Theme.DARK;
    private net.minecraft.class_2583 textStyle = net.minecraft.class_2583.field_24360;
    private Region region = Region.CODE;
    private final String startingLevel;
    private final boolean blocksEnabled;
    private EditorSettings.ViewChoice view;
    /// A view override for this session only, set by show-in-C; never persisted.
    private EditorSettings.@org.jspecify.annotations.Nullable ViewChoice sessionView;
    private @org.jspecify.annotations.Nullable BlocksView blocks;
    private String blocksPath = "";
    /// Block views of files not currently shown, kept for when their tab returns.
    private final java.util.Map<String, BlocksView> parkedBlocks = new java.util.HashMap<>();
    private @org.jspecify.annotations.Nullable BlockDocument projection;
    private final java.util.List<BlockLayout.Placed> blockScratch = new java.util.ArrayList<>();
    private java.util.List<telretra.common.terminal.Marker> blockMarkers = java.util.List.of();
    private @org.jspecify.annotations.Nullable BlackBoxModel blockBox;
    private boolean blockBoxShown;
    private int syncedCaret = -1;
    private @org.jspecify.annotations.Nullable ChoiceButton<EditorSettings.ViewChoice> viewButton;
    private @org.jspecify.annotations.Nullable PushButton firstButton;
    private @org.jspecify.annotations.Nullable PushButton runButton;
    private @org.jspecify.annotations.Nullable PushButton functionsButton;
    private @org.jspecify.annotations.Nullable PushButton pauseButton;
    private @org.jspecify.annotations.Nullable PushButton stepButton;
    private @org.jspecify.annotations.Nullable PushButton stopButton;
    private @org.jspecify.annotations.Nullable VisualState lastVisual;
    private int firstLine;
    private int hoverX = -1;
    private int hoverY = -1;
    private int hoverTicks;
    private net.minecraft.@org.jspecify.annotations.Nullable class_2561 hoverText;
    private String highlightedText = "";
    private Prompt prompt = Prompt.NONE;
    private @org.jspecify.annotations.Nullable TextField promptBox;
    private String findQuery = "";
    private net.minecraft.@org.jspecify.annotations.Nullable class_2561 statusText;
    private int statusTicks;
    private int stateLeft = Integer.MAX_VALUE;
    private int stateTop;
    private boolean sheetOpen;
    private int sheetPage;
    /// The open palette's rows; null when closed.
    private java.util.@org.jspecify.annotations.Nullable List<telretra.editor.model.PaletteRow> palette;
    private int paletteRow;
    private int paletteTop;
    private int paletteCalls;
    private java.util.List<telretra.editor.model.PaletteRow> paletteFunctions = java.util.List.of();
    private String paletteFilter = "";
    private java.util.List<telretra.editor.model.PaletteRow> library = java.util.List.of();
    private boolean consoleShown = true;
    private int splitDrag = -1;
    private int @org.jspecify.annotations.Nullable [] smokeMouse;
    private long borderPressedAt = -1;
    private boolean scrollBarDrag;
    private @org.jspecify.annotations.Nullable BlackBoxModel box;
    private boolean boxShown;
    private int variable;
    private @org.jspecify.annotations.Nullable Runnable heldReport;
    private boolean boxStale;
    private final telretra.editor.model.Announcer<net.minecraft.class_2561> announcer = new telretra.editor.model.Announcer<>();
    private final java.util.List<PushButton> tabButtons = new java.util.ArrayList<>();
    private java.util.List<String> tabPaths = java.util.List.of();
    private @org.jspecify.annotations.Nullable PushButton newTabButton;
    private String awaitedPath = "";
    private Map<String, String> project = Map.of();
    private String compiledPath = "";

    /// Creates the editor over the opened files and the miner link.
    public EditorScreen(String path, Map<String, String> files, telretra.lang.profile.LanguageProfile profile,
            telretra.i18n.TelretraLocale locale,
            EditorModel.CompletionProvider completions, EditorActions actions, MinerLink link,
            java.nio.file.Path settingsFile, String startingLevel, boolean blocksEnabled) {
        super(telretra.compat.text.Texts.translatable(TITLE_KEY, path));
        this.startingLevel = startingLevel;
        this.blocksEnabled = blocksEnabled;
        this.profile = profile;
        this.completions = completions;
        tabs = new ProjectTabs(path, files, (p, text) -> new EditorModel(text, completions.forFile(p),
                LockedWords.of(profile), p));
        tabs.setOnLockedSummary(actions::openSkillTree);
        tabs.setOnDocLink(actions::openCodexSheet);
        this.actions = actions;
        this.link = link;
        this.settingsFile = settingsFile;
        settings = EditorSettings.load(settingsFile);
        view = settings.effectiveView(startingLevel, blocksEnabled);
        region = home();
        this.locale = locale;
        localeListener = new telretra.editor.model.LocaleListener(locale);
        worker = java.util.concurrent.Executors.newSingleThreadExecutor(
                telretra.editor.model.LiveDiagnostics.workerThreads());
        // This function runs on the single worker thread. It snapshots the project map and
        // compiledPath at entry so that later edits on the screen do not change the compile
        // already in progress.
        live = new telretra.editor.model.LiveDiagnostics(text -> {
            var snapshot = new java.util.TreeMap<>(project);
            var edited = compiledPath;
            // The live text replaces the stored copy of the edited file, so diagnostics reflect
            // unsaved typing.
            snapshot.put(edited, text);
            var markers = telretra.common.terminal.Markers.of(
                    telretra.common.terminal.ProgramCompiler.compile(snapshot, "main.c",
                            this.locale, profile), edited);
            // The projection is computed alongside the diagnostics and handed over through this
            // field. acceptProjection reads it in the result callback and takes it only when it
            // still matches the current text.
            projection = blocksEnabled ? project(edited, text, snapshot) : null;
            return markers;
        }, worker, runnable -> field_22787.execute(runnable), markers -> {
            // Any delivery of fresh client results clears the locale-change exemption used by
            // setDiagnostics.
            skipDriftWarning = false;
            model().setDiagnostics(markers);
            model().refreshFolds();
            acceptProjection();
        });
        // The generated program replaces the file content before the first analysis, so the first
        // diagnosis already covers it.
        if (BENCH_LINES > 0) {
            model().replaceAll(telretra.editor.model.GeneratedProgram.of(BENCH_LINES));
        }
        // Runs the first analysis, and sets project and compiledPath, before any frame is drawn.
        edited(model().text());
    }

    /// The active tab's model.
    public EditorModel model() {
        return tabs.current();
    }

    /// The tab strip.
    public ProjectTabs tabs() {
        return tabs;
    }

    /// The console input line.
    public telretra.editor.model.InputLine input() {
        return input;
    }

    /// The active file's workspace path.
    public String path() {
        return tabs.currentPath();
    }

    /// Whether this screen edits the given terminal's program.
    public boolean showsTerminal(net.minecraft.class_2338 terminal) {
        return actions.terminal().filter(terminal::equals).isPresent();
    }

    /// Inserts a snippet at the caret and returns focus to the editor.
    public void insertSnippet(String snippet) {
        refusal(model().insertSnippet(snippet));
        scrollToCaret();
        focusRegion(home());
    }

    /// Sets the library rows shown under their own heading in the palette.
    public void setLibrary(java.util.List<telretra.editor.model.PaletteRow> rows) {
        library = java.util.List.copyOf(rows);
    }

    /// Accepts changed file content from the miner link.
    public void fileChanged(String path, String text) {
        completions.fileChanged(path, text);
        tabs.fileChanged(path, text).ifPresent(key -> status(key, STATUS_TICKS, path));
        if (path.equals(awaitedPath)) {
            // The file awaited after a create or rename has arrived.
            awaitedPath = "";
            tabs.activate(path);
        }
        tabChanged();
    }

    /// Accepts a file's removal from the miner link.
    public void fileRemoved(String path) {
        completions.fileRemoved(path);
        tabs.fileRemoved(path).ifPresent(key -> status(key, STATUS_TICKS, path));
        tabChanged();
    }

    /// Rebuilds everything keyed by the active file after a tab switch or external close.
    private void tabChanged() {
        firstLine = clampFirstLine(firstLine);
        refreshTabs();
        edited(model().text());
    }

    /// Re-registers every tab's text with the completion provider and schedules a fresh diagnosis.
    private void edited(String text) {
        // The whole snapshot is re-registered on every edit, so completion sees the current text
        // of other open tabs, not just the active one.
        project = tabs.snapshot();
        project.forEach(completions::fileChanged);
        compiledPath = path();
        highlightedText = text;
        // Clearing the hover forces hover text to be recomputed for the new text once the delay
        // runs out again.
        live.edited(text);
        hoverTicks = 0;
        hoverText = null;
    }

    /// Rebuilds the tab strip after switches/external closes — only when the open set actually changed.
    private void refreshTabs() {
        var paths = tabs.paths();
        // Buttons are rebuilt only when the list of paths changes. Labels and active state are
        // refreshed every call, because dirty and external marks change without the set changing.
        if (!paths.equals(tabPaths)) {
            tabButtons.forEach(this::remove);
            tabButtons.clear();
            var x = MARGIN;
            for (var path : paths) {
                var label = tabLabel(path);
                var tabWidth = field_22793.method_27525(label) + 8;
                var tab = add(PushButton.builder(label, () -> selectTab(path))
                        .bounds(x, TOP, tabWidth, TAB_HEIGHT).build(), ORDER_TABS);
                tabButtons.add(tab);
                // Tabs are laid out left to right with a 2-pixel gap, and their width follows the
                // label. The new-tab button follows the last tab.
                x += tabWidth + 2;
            }
            if (newTabButton != null) {
                newTabButton.setPosition(x, TOP);
            }
            tabPaths = paths;
        }
        // The active tab shows disabled; the tabs hide while a prompt is open.
        var shown = prompt == Prompt.NONE;
        // This loop relies on tabButtons matching paths index for index, which the rebuild above
        // ensures whenever paths differ from tabPaths.
        for (var i = 0; i < paths.size(); i++) {
            var tab = tabButtons.get(i);
            tab.setMessage(tabLabel(paths.get(i)));
            tab.setActive(!paths.get(i).equals(path()));
            tab.setVisible(shown);
        }
        if (newTabButton != null) {
            newTabButton.setVisible(shown);
        }
    }

    /// A tab's caption with the dirty and external marks.
    private net.minecraft.class_2561 tabLabel(String path) {
        var dirty = tabs.model(path).map(telretra.editor.model.EditorModel::isDirty).orElse(false);
        return telretra.compat.text.Texts.literal(
                path + (dirty ? "*" : "") + (tabs.isExternal(path) ? "!" : ""));
    }

    /// Switches to a tab when it is not already active.
    private void selectTab(String path) {
        // activate returns false when the tab is already active, and then the scroll position and
        // focus are left as they are.
        if (tabs.activate(path)) {
            firstLine = 0;
            tabChanged();
            focusRegion(home());
        }
    }

    /// Saves every dirty file — taking an on-disk backup first for the external ones — and marks them clean.
    private void saveAll() {
        for (var path : tabs.dirtyPaths()) {
            // The backup is taken only once per pending external change, because
            // takePendingExternal consumes the flag.
            if (tabs.takePendingExternal(path)) {
                actions.backupOnDisk(path);
            }
            tabs.model(path).ifPresent(model -> actions.save(path, model.text()));
            tabs.markSaved(path);
        }
    }

    /// The current editor settings.
    public EditorSettings settings() {
        return settings;
    }

    /// Takes the diagnostics the server sends while this screen is open; a mismatch with the client's
    /// analysis of the same text is logged, except for the first delivery after a locale change.
    public void setDiagnostics(java.util.List<telretra.common.terminal.Marker> markers) {
        // The flag is read and cleared first, so only the one delivery that follows a locale
        // change escapes the comparison.
        var skip = skipDriftWarning;
        skipDriftWarning = false;
        live.lastDelivered()
                .filter(last -> !skip && last.text().equals(model().text()))
                .filter(last -> !last.markers().equals(markers))
                .ifPresent(last -> telretra.common.TelretraMod.LOGGER.warn(
                        "Server and client diagnostics differ for the same text: client {}, server {}",
                        last.markers(), markers));
        model().setDiagnostics(markers);
    }

    /// Re-analyses after a mid-session locale change, and drops the cached codex label.
    private void localeChanged(telretra.i18n.TelretraLocale changed) {
        locale = changed;
        codexLabel = null;
        // Projections and block labels carry translated wording.
        blocks = null;
        parkedBlocks.clear();
        // The next server delivery may still be in the old locale, so the drift check skips it
        // once.
        skipDriftWarning = true;
        edited(model().text());
    }

    /// "Explain this" label in the client locale, resolved once.
    private String codexLabel() {
        if (codexLabel == null) {
            codexLabel = telretra.common.i18n.ComponentMessages.of(locale).text(CODEX_LABEL_KEY, Map.of());
        }
        return codexLabel;
    }

    @Override
    protected void method_25426() {
        applySettings(settings);
        // Three cyclers when the view chooser exists, two otherwise. The draw method uses the same
        // count when it decides whether the title fits.
        int cyclers = blocksEnabled ? 3 : 2;
        // Width-adaptive: the controls must never collide with the title or each other.
        int dyslexicWidth = Math.max(0, Math.min(DYSLEXIC_WIDTH,
                field_22789 - MARGIN * 2 - cyclers * (SETTING_WIDTH + 4)));
        // Controls are right-aligned, but never start left of the margin.
        int x = Math.max(MARGIN, field_22789 - MARGIN - cyclers * (SETTING_WIDTH + 4) - dyslexicWidth);
        if (blocksEnabled) {
            viewButton = add(ChoiceButton.builder(EditorScreen::viewText, view)
                    .values(java.util.List.of(EditorSettings.ViewChoice.values()))
                    .tooltip(choice -> telretra.compat.text.Texts.translatable(VIEW_TOOLTIP_KEY))
                    .valueOnly()
                    .build(x, 2, SETTING_WIDTH, SETTING_HEIGHT,
                            telretra.compat.text.Texts.translatable(VIEW_KEY), (b, choice) -> viewChanged(choice)), ORDER_SETTINGS);
            x += SETTING_WIDTH + 4;
        }
        add(ChoiceButton.builder(choice -> telretra.compat.text.Texts.translatable(
                choice == EditorSettings.ThemeChoice.LIGHT ? THEME_LIGHT_KEY : THEME_DARK_KEY), settings.theme())
                .values(java.util.List.of(EditorSettings.ThemeChoice.values()))
                .tooltip(choice -> telretra.compat.text.Texts.translatable(THEME_TOOLTIP_KEY))
                .valueOnly()
                .build(x, 2, SETTING_WIDTH, SETTING_HEIGHT,
                        telretra.compat.text.Texts.translatable(THEME_KEY),
                        (b, choice) -> applySettings(settings.withTheme(choice))), ORDER_SETTINGS);
        x += SETTING_WIDTH + 4;
        fontButton = add(ChoiceButton.builder(scale -> telretra.compat.text.Texts.translatable(
                FONT_SCALE_VALUE_KEY, Integer.toString(Math.round(scale * 100))), settings.fontScale())
                .values(EditorSettings.FONT_SCALES)
                .tooltip(scale -> telretra.compat.text.Texts.translatable(FONT_SCALE_TOOLTIP_KEY))
                .valueOnly()
                .build(x, 2, SETTING_WIDTH, SETTING_HEIGHT,
                        telretra.compat.text.Texts.translatable(FONT_SCALE_KEY),
                        (b, scale) -> applySettings(settings.withFontScale(scale))), ORDER_SETTINGS);
        x += SETTING_WIDTH + 4;
        add(ChoiceButton.onOff(settings.dyslexicFont())
                .tooltip(on -> telretra.compat.text.Texts.translatable(DYSLEXIC_TOOLTIP_KEY))
                .build(x, 2, dyslexicWidth, SETTING_HEIGHT, telretra.compat.text.Texts.translatable(DYSLEXIC_KEY),
                (b, on) -> applySettings(settings.withDyslexicFont(on))), ORDER_SETTINGS);
        newTabButton = add(PushButton.builder(telretra.compat.text.Texts.translatable(TAB_NEW_KEY),
                        () -> openPrompt(Prompt.CREATE))
                .bounds(MARGIN, TOP, TAB_NEW_WIDTH, TAB_HEIGHT)
                .tooltip(telretra.compat.text.Texts.translatable("ui.telretra.editor.key.new_file"))
                .build(), ORDER_PROMPT);
        // Resetting the remembered paths forces refreshTabs to rebuild, because re-initialisation
        // discards the earlier tab buttons.
        tabPaths = java.util.List.of();
        refreshTabs();
        promptBox = add(new TextField(field_22793, MARGIN, TOP, field_22789 - MARGIN * 2, TAB_HEIGHT,
                telretra.compat.text.Texts.empty(), 256,
                this::promptEdited), ORDER_PROMPT);
        // The iterator order must match the slot order documented on toolbar(). Each next() call
        // consumes exactly one slot.
        var bar = toolbar(field_22789, link.inMission()).iterator();
        firstButton = button(SAVE_KEY, this::save, bar.next());
        button(COMPILE_KEY, this::compile, bar.next());
        runButton = button(RUN_KEY, this::run, bar.next());
        var functions = bar.next();
        functionsButton = add(PushButton.builder(telretra.compat.text.Texts.translatable(FUNCTIONS_KEY),
                        this::togglePalette)
                .bounds(functions[0], rowY(functions[1]), functions[2], BUTTON_HEIGHT)
                .tooltip(telretra.compat.text.Texts.translatable("ui.telretra.editor.key.palette")).build(), ORDER_TOOLBAR);
        pauseButton = button(PAUSE_KEY, actions::pause, bar.next());
        stepButton = button(STEP_KEY, actions::step, bar.next());
        stopButton = button(STOP_KEY, actions::stop, bar.next());
        // The reset slot exists only in a mission. Calling next() outside one would give the close
        // slot to reset.
        if (link.inMission()) {
            button(RESET_KEY, actions::reset, bar.next());
        }
        button(CLOSE_KEY, this::method_25419, bar.next());
        refreshToolbar();
        // A prompt that was open when the screen re-initialised is reopened onto the newly created
        // field.
        if (prompt != Prompt.NONE) {
            openPrompt(prompt);
        }
        setRegion(region);
        actions.editorOpen(true);
    }

    /// Installs new settings everywhere they take effect and persists them when they changed.
    private void applySettings(EditorSettings changed) {
        // Settings are compared before they are replaced, so reapplying identical settings, as
        // method_25426 does, never writes the file.
        var save = !changed.equals(settings);
        settings = changed;
        // A session override from show-in-C wins over the persisted view until viewChanged clears
        // it.
        view = sessionView != null ? sessionView : changed.effectiveView(startingLevel, blocksEnabled);
        theme = Theme.resolve(settings.theme(),
                telretra.compat.canvas.ClientHooks.highContrast(field_22787));
        textStyle = settings.dyslexicFont() ? telretra.compat.canvas.ClientHooks.inFont(DYSLEXIC_FONT)
                : net.minecraft.class_2583.field_24360;
        var shown = blocks;
        if (shown != null) {
            // The font and theme affect block measurements, so the layout is invalidated to be
            // measured again.
            shown.layout().invalidate();
        }
        if (save) {
            settings.save(settingsFile);
        }
    }

    /// One toolbar button at its computed slot.
    ///
    /// @return the button, for state refresh and focus
    private PushButton button(String key, Runnable press, int[] slot) {
        return add(PushButton.builder(telretra.compat.text.Texts.translatable(key), press)
                .bounds(slot[0], rowY(slot[1]), slot[2], BUTTON_HEIGHT)
                .build(), ORDER_TOOLBAR);
    }

    /// A toolbar row's top edge in screen pixels.
    private int rowY(int row) {
        // Row 0 is the bottom row. Each higher row sits 24 pixels (button height plus a gap of 4)
        // further up.
        return field_22790 - BUTTON_HEIGHT - MARGIN - row * (BUTTON_HEIGHT + 4);
    }

    /// Lays out the toolbar: everything on one row while it fits, a second row otherwise. Entries are
    /// {@code x, row, width}.
    ///
    /// @return the slots, in order: save, compile, run, functions, pause, step, stop, reset when in a
    ///         mission, close
    static java.util.List<int[]> toolbar(int width, boolean mission) {
        // Worked example: gap is 76, so without a mission all nine slots fit on one row when 8 +
        // 6*76 + 90 + 4 = 558 <= width - 80, which means a width of at least 638. A mission adds
        // 114, raising the minimum to 752.
        var gap = BUTTON_WIDTH + 4;
        var close = width - MARGIN - BUTTON_WIDTH;
        var reset = mission ? RESET_WIDTH + 4 : 0;
        // This one-row test counts six plain gaps: the three leading buttons plus pause, step and
        // stop.
        var oneRow = MARGIN + 6 * gap + FUNCTIONS_WIDTH + 4 + reset <= close;
        var upper = oneRow ? 0 : 1;
        var bar = new java.util.ArrayList<int[]>();
        for (var i = 0; i < 3; i++) {
            bar.add(new int[]{MARGIN + i * gap, upper, BUTTON_WIDTH});
        }
        var functions = new int[]{MARGIN + 3 * gap, upper, FUNCTIONS_WIDTH};
        bar.add(functions);
        // On two rows, pause, step, stop and reset restart at the margin on row 0, the lower row,
        // while save, compile, run and functions sit on row 1 above them.
        var x = oneRow ? functions[0] + FUNCTIONS_WIDTH + 4 : MARGIN;
        for (var i = 0; i < 3; i++) {
            bar.add(new int[]{x, 0, BUTTON_WIDTH});
            x += gap;
        }
        if (mission) {
            bar.add(new int[]{x, 0, RESET_WIDTH});
            x = x + RESET_WIDTH + 4;
        }
        // When functions would reach the close button, it moves after the lower row's buttons, or onto a
        // third row when it does not fit there either.
        if (functions[0] + FUNCTIONS_WIDTH + 4 > close) {
            var fits = x + FUNCTIONS_WIDTH <= width - MARGIN;
            functions[0] = fits ? x : MARGIN;
            functions[1] = fits ? 0 : 2;
        }
        // Close always sits at the right edge, on the upper row, and is the last slot.
        // method_25426 consumes the slots in this order, so reordering here reorders the buttons'
        // actions.
        bar.add(new int[]{close, upper, BUTTON_WIDTH});
        return bar;
    }

    /// The bottom bar's height in pixels: the toolbar rows plus the console strip.
    private int bottomBar() {
        return toolbarBar() + consoleHeight();
    }

    /// The toolbar rows' height — the console strip sits just above it either way.
    private int toolbarBar() {
        // The highest row index used becomes the count of extra rows above BOTTOM_BAR, so two rows
        // add 24 pixels and three add 48.
        var rows = toolbar(field_22789, link.inMission()).stream().mapToInt(b -> b[1]).max().orElse(0);
        return BOTTOM_BAR + rows * (BUTTON_HEIGHT + 4);
    }

    /// The console strip's total height — zero when hidden, one title row plus the visible rows.
    private int consoleHeight() {
        // The extra row is the title line. The 4 pixels are padding, matching the +2 title offset
        // in drawConsole.
        return consoleShown ? (consoleRows() + 1) * field_22793.field_2003 + 4 : 0;
    }

    /// Visible console rows — fewer beside the block view on short windows.
    private int consoleRows() {
        return blocksShown() && field_22790 < SHORT_WINDOW ? CONSOLE_ROWS_BLOCKS : CONSOLE_ROWS;
    }

    public void method_25393() {
        localeListener.changed(telretra.compat.mc.Mc.language(field_22787)).ifPresent(this::localeChanged);
        live.tick();
        refreshToolbar();
        refreshTabs();
        // The check statusTicks > 0 means a status shown with 0 ticks, such as the delete
        // confirmation, never expires by itself.
        if (statusTicks > 0 && --statusTicks == 0) {
            statusText = null;
        }
        // This fires exactly once when the counter reaches HOVER_TICKS. It stays there until a
        // mouse move or an edit resets it to 0.
        if (hoverTicks < HOVER_TICKS && ++hoverTicks == HOVER_TICKS) {
            hoverText = hoverText();
        }
        // Speak new error output, and a prompt once the program waits for input.
        var console = telretra.editor.model.ConsolePanel.shared();
        EditorNarration.stderr(announcer, telretra.compat.text.Texts::translatable,
                console.takeStderr().stream().map(telretra.editor.model.ConsolePanel.Line::text).toList());
        if (console.awaiting(link.awaitingInput().getAsBoolean())) {
            announcer.say(telretra.editor.model.Announcer.Priority.INFO, telretra.compat.text.Texts.translatable(CONSOLE_PROMPT_KEY));
        }
        // One queued announcement per tick.
        announcer.take().ifPresent(this::narrate);
    }

    /// Shows a short one-line status, replacing any earlier one.
    public void showStatus(net.minecraft.class_2561 text, int ticks) {
        statusText = text;
        statusTicks = ticks;
    }

    net.minecraft.@org.jspecify.annotations.Nullable class_2561 shownStatus() {
        return statusText;
    }

    /// Shows a translated status line and speaks it.
    private void status(String key, int ticks, Object... args) {
        var text = telretra.compat.text.Texts.translatable(key, args);
        showStatus(text, ticks);
        announcer.say(telretra.editor.model.Announcer.Priority.INFO, text);
    }

    /// The component messages for the current locale.
    private telretra.common.i18n.ComponentMessages messages() {
        return telretra.common.i18n.ComponentMessages.of(locale);
    }

    /// Opens the prompt row in the given mode; delete asks for confirmation in the status line instead.
    private void openPrompt(Prompt mode) {
        var box = promptBox;
        if (box == null) {
            return;
        }
        if (mode == Prompt.DELETE) {
            // Nothing to confirm about a refused delete.
            if (refused(telretra.editor.model.FileOp.DELETE, path(), "")) {
                return;
            }
            prompt = mode;
            // Dirtiness is read before anything changes, so the confirmation can warn that unsaved
            // edits will be lost.
            var dirty = model().isDirty();
            // Confirmation must not vanish by itself; closePrompt clears it.
            status(dirty ? FILE_CONFIRM_DELETE_DIRTY_KEY : FILE_CONFIRM_DELETE_KEY, 0, path());
            refreshTabs();
            focus((TextField) null);
            return;
        }
        prompt = mode;
        if (mode == Prompt.FIND) {
            // The selection, or else the previous query, seeds the field.
            findQuery = model().selection().map(selection -> model().copy()).orElse(findQuery);
        } else if (mode == Prompt.REPLACE && findQuery.isEmpty()) {
            // Replace seeds its query from the selection when there is none yet.
            findQuery = model().selection().map(selection -> model().copy()).orElse("");
        }
        // The field starts after its label.
        var labelWidth = field_22793.method_27525(promptLabel()) + 4;
        box.setHorizontal(MARGIN + labelWidth, field_22789 - MARGIN * 2 - labelWidth);
        box.setNarration(promptLabel());
        // Replace starts with an empty field for the replacement text. The search text lives in
        // findQuery and is shown in the label.
        box.setValue(mode == Prompt.FIND ? findQuery : "");
        box.setVisible(true);
        refreshTabs();
        focus(box);
    }

    /// Dismisses the prompt and returns focus to the current editor view.
    private void closePrompt() {
        // Only a delete used the status line as its prompt, so only a delete clears it.
        if (prompt == Prompt.DELETE) {
            statusText = null;
        }
        prompt = Prompt.NONE;
        if (promptBox != null) {
            promptBox.setVisible(false);
        }
        refreshTabs();
        focus((TextField) null);
        setRegion(home());
    }

    /// The active prompt's row label — empty when closed or confirming a delete.
    private net.minecraft.class_2561 promptLabel() {
        return switch (prompt) {
            case NONE, DELETE -> telretra.compat.text.Texts.empty();
            case FIND -> telretra.compat.text.Texts.translatable(FIND_PROMPT_KEY);
            case REPLACE -> telretra.compat.text.Texts.translatable(REPLACE_PROMPT_KEY, findQuery);
            case CREATE -> telretra.compat.text.Texts.translatable(FILE_NEW_KEY);
            case RENAME -> telretra.compat.text.Texts.translatable(FILE_RENAME_KEY, path());
        };
    }

    /// Shows the refusal status for a file operation the tabs forbid.
    ///
    /// @return true when the op must not proceed
    private boolean refused(telretra.editor.model.FileOp op, String path, String to) {
        var key = tabs.refuse(op, path, to);
        // A rename's refusal names the target. Create and delete name the path itself.
        var named = to.isEmpty() ? path : to;
        // The too_many refusal takes a count argument rather than the file name.
        key.ifPresent(k -> status(k, STATUS_TICKS, k.endsWith("too_many")
                ? Integer.toString(8) : named));
        return key.isPresent();
    }

    /// Carries out the confirmed file prompt with the typed name.
    private void confirmFile(String name) {
        switch (prompt) {
            case DELETE -> {
                // The tab is dropped before the miner link is told, so the deleted file no longer
                // shows.
                var deleted = path();
                tabs.confirmDelete(deleted);
                actions.fileOperation(telretra.editor.model.FileOp.DELETE, deleted, "");
            }
            case CREATE -> {
                if (refused(telretra.editor.model.FileOp.CREATE, name, "")) {
                    return;
                }
                // The new tab opens once the file arrives from the miner link.
                awaitedPath = name;
                actions.fileOperation(telretra.editor.model.FileOp.CREATE, name, "");
            }
            case RENAME -> {
                if (refused(telretra.editor.model.FileOp.RENAME, path(), name)) {
                    return;
                }
                // Save first so unsaved edits go along with the rename.
                saveAll();
                awaitedPath = name;
                actions.fileOperation(telretra.editor.model.FileOp.RENAME, path(), name);
            }
            case NONE, FIND, REPLACE -> {
            }
        }
        // This is reached after every successful branch. A refusal returns early and leaves the
        // prompt open for another name.
        closePrompt();
    }

    /// Shows the live match count while a find query is typed.
    private void promptEdited(String text) {
        if (prompt == Prompt.FIND) {
            findQuery = text;
            showStatus(telretra.compat.text.Texts.translatable(FIND_COUNT_KEY,
                    model().find(text).size()), STATUS_TICKS);
        }
    }

    /// Runs the prompt's action. Find jumps to the next hit and announces the count.
    ///
    /// @param control whether Control was held, passed on to replace; unused outside replace mode
    private void confirmPrompt(boolean control) {
        var box = promptBox;
        if (box == null) {
            return;
        }
        switch (prompt) {
            case FIND -> {
                findQuery = box.getValue();
                model().find(findQuery);
                model().findNext();
                status(FIND_COUNT_KEY, STATUS_TICKS, model().matchCount());
            }
            case REPLACE -> {
                var replaced = model().replace(findQuery, box.getValue(), control);
                status(FIND_REPLACED_KEY, STATUS_TICKS, replaced);
            }
            // Names are stripped of surrounding whitespace before the refusal check and the file
            // operation.
            case CREATE, RENAME -> confirmFile(box.getValue().strip());
            case DELETE -> confirmFile("");
            case NONE -> {
            }
        }
        scrollToCaret();
    }

    /// Routes the prompt's keys — escape dismisses, enter confirms, everything else goes to the field.
    private boolean promptKeyPressed(KeyInput event) {
        return switch (event.key()) {
            case KeyDecoder.KEY_ESCAPE -> {
                closePrompt();
                yield true;
            }
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> {
                confirmPrompt(event.hasControlDown());
                yield true;
            }
            default -> false;
        };
    }

    /// Updates the toolbar buttons and announces state changes of the miner.
    private void refreshToolbar() {
        var visual = link.state().get();
        var last = lastVisual;
        // Announce a state change, except from one busy state to another.
        if (last != null && visual != last && !(BUSY.contains(visual) && BUSY.contains(last))) {
            announcer.say(switch (visual) {
                case FAULTED, OVERHEATED, EMERGENCY_STOP -> telretra.editor.model.Announcer.Priority.FAULT;
                case PAUSED -> telretra.editor.model.Announcer.Priority.PAUSE;
                default -> telretra.editor.model.Announcer.Priority.INFO;
            }, telretra.compat.text.Texts.translatable(STATE_KEY_PREFIX + visual.name().toLowerCase(java.util.Locale.ROOT)));
        }
        // Stored after the comparison, so the first call only records the state and announces
        // nothing.
        lastVisual = visual;
        var state = toolbarState(visual);
        setActive(runButton, state.run());
        setActive(pauseButton, state.pause());
        setActive(stepButton, state.step());
        setActive(stopButton, state.stop());
    }

    private ToolbarState toolbarState(telretra.common.automaton.VisualState visual) {
        var errors = model().diagnostics().stream().anyMatch(telretra.common.terminal.Marker::error);
        return ToolbarState.of(visual, link.present(), errors, link.inMission());
    }

    private static void setActive(@org.jspecify.annotations.Nullable PushButton button, boolean active) {
        if (button != null) {
            button.setActive(active);
        }
    }

    @Override
    public void method_25432() {
        // shutdownNow interrupts a running analysis. Its callback may then never run, which is
        // acceptable because the screen is closing.
        worker.shutdownNow();
        actions.editorOpen(false);
        super.method_25432();
    }

    /// Saves every dirty file.
    private void save() {
        saveAll();
    }

    /// Saves everything and compiles the active file.
    private void compile() {
        saveAll();
        actions.compile(path(), model().text());
    }

    /// Carries out the Run button's current meaning: go to the first error, resume, or send the program.
    private void run() {
        // The Run button's meaning is recomputed from the current state on every press, so the
        // keyboard shortcut and the button always agree.
        switch (toolbarState(link.state().get()).onRun()) {
            case FOCUS_FIRST_ERROR -> {
                if (model().focusFirstError()) {
                    scrollToCaret();
                    focusRegion(home());
                }
            }
            case RESUME -> {
                saveAll();
                hideBox();
                // Marks the shown pane as outdated, so the next report is treated as a new place
                // even if its location equals the old one.
                boxStale = true;
                actions.resume();
            }
            case SEND -> {
                saveAll();
                hideBox();
                boxStale = true;
                // A new run discards any report held from the previous one.
                heldReport = null;
                telretra.editor.model.ConsolePanel.shared().clear();
                actions.run(path(), model().text());
                countBlockRun();
            }
            default -> {
            }
        }
    }

    /// Counts the run for the shown view and shows the archive note once it is due.
    private void countBlockRun() {
        // withRunFrom counts the run against the shown view. When the archive note becomes due, it
        // is marked shown in the same saved settings, so it appears only once.
        var counted = settings.withRunFrom(view);
        if (counted.archiveDue()) {
            counted = counted.withArchiveShown();
            status("ui.telretra.editor.blocks.archive", ARCHIVE_TICKS);
        }
        applySettings(counted);
    }

    public boolean method_25421() {
        return false;
    }

    /// Saves everything, closes, then opens a report held while the black box pane was open.
    @Override
    public void method_25419() {
        saveAll();
        super.method_25419();
        // Runs after the superclass close, so the held report opens in place of the editor rather
        // than beneath it.
        openHeldReport();
    }

    /// Holds a report's opening while the black box pane is open, or opens it now.
    ///
    /// @param open what opens the report
    public void holdReport(Runnable open) {
        if (blackBoxOpen()) {
            heldReport = open;
        } else {
            open.run();
        }
    }

    /// Opens a held report, saving first.
    private void openHeldReport() {
        var open = heldReport;
        heldReport = null;
        if (open != null) {
            saveAll();
            open.run();
        }
    }

    /// Shows a black box snapshot and reveals its file and line.
    ///
    /// @param data server-produced debugger state
    public void showBlackBox(telretra.common.debug.BlackBoxData data) {
        // A stale pane counts as absent, so a report after a resume always reveals and announces,
        // even at the same place.
        var previous = boxStale ? null : box;
        boxStale = false;
        var shown = BlackBoxModel.of(data);
        if (previous != null && previous.samePlace(shown)) {
            // Same place: keep the selected frame and say nothing.
            box = shown.select(previous.stack().selected());
            variable = Numbers.clamp(variable, 0, Math.max(0,
                    box.stack().variables().rows().size() - 1));
            return;
        }
        box = shown;
        variable = 0;
        // Snapshots update the pane silently.
        if (data.cause() == telretra.common.debug.BlackBoxData.Cause.SNAPSHOT) {
            return;
        }
        reveal(shown);
        if (!boxShown) {
            boxShown = true;
            focusRegion(Region.BOX);
        }
        announcer.say(shown.priority(), BlackBoxPanel.text(shown.announcement()));
    }

    /// Whether the report pane is currently on screen.
    public boolean blackBoxOpen() {
        return box != null && boxShown;
    }

    /// Reveals the record's file and centres its line.
    private void reveal(BlackBoxModel shown) {
        // activate may refuse, for example for a file with no tab. The line is then centred only
        // when the record's file is already the active one.
        if (!shown.file().equals(path()) && tabs.activate(shown.file())) {
            tabChanged();
        }
        if (shown.file().equals(path()) && shown.line() > 0) {
            // The record's lines are 1-based. The view shows the row of that line centred, clamped
            // to the scroll range.
            firstLine = clampFirstLine(rowOf(shown.line() - 1) - visibleLines() / 2);
        }
    }

    /// Toggles the black box pane without touching the program.
    private void toggleBox() {
        if (box == null) {
            return;
        }
        if (boxShown) {
            closeBox();
        } else {
            boxShown = true;
            focusRegion(Region.BOX);
        }
    }

    /// Announces and hides the black box pane; the program stays wherever it is.
    private void closeBox() {
        announcer.say(telretra.editor.model.Announcer.Priority.FOCUS,
                telretra.compat.text.Texts.translatable("ui.telretra.blackbox.narration.hidden"));
        hideBox();
    }

    /// Hides the pane and moves focus out of it.
    private void hideBox() {
        boxShown = false;
        if (region == Region.BOX || region == Region.VARIABLES) {
            focusRegion(home());
        }
    }

    /// Sends a debugger operation for the caret line and shows and speaks its name.
    private void debugChord(String sheetKey) {
        var op = switch (sheetKey) {
            case "breakpoint" -> telretra.common.debug.DebugOp.BREAKPOINT_TOGGLE;
            case "step_over" -> telretra.common.debug.DebugOp.STEP_OVER;
            case "step_out" -> telretra.common.debug.DebugOp.STEP_OUT;
            case "slow" -> telretra.common.debug.DebugOp.SLOW_TOGGLE;
            default -> telretra.common.debug.DebugOp.STEP_INTO;
        };
        // The debugger takes 1-based lines, while the caret line is 0-based.
        actions.debug(op, path(), model().caret().line() + 1);
        var said = telretra.compat.text.Texts.translatable("ui.telretra.editor.key." + sheetKey);
        showStatus(said, STATUS_TICKS);
        announcer.say(telretra.editor.model.Announcer.Priority.STEP, said);
    }

    private boolean boxKeyPressed(int key) {
        var shown = box;
        if (shown == null) {
            return false;
        }
        switch (key) {
            // R opens a held report.
            case KeyDecoder.KEY_R -> {
                // R is handled only while a report is held. Otherwise it falls through unhandled.
                if (heldReport == null) {
                    return false;
                }
                openHeldReport();
            }
            case KeyDecoder.KEY_ESCAPE -> {
                closeBox();
                // Escape both hides the pane and releases any report held while it was open.
                openHeldReport();
            }
            // Left and Right ask the server to rewind or advance one step, and at either end they
            // announce the edge instead.
            case KeyDecoder.KEY_RIGHT, KeyDecoder.KEY_LEFT -> {
                var back = key == KeyDecoder.KEY_LEFT;
                if (back ? shown.canRewind() : shown.canForward()) {
                    actions.debug(back ? telretra.common.debug.DebugOp.REWIND : telretra.common.debug.DebugOp.FORWARD,
                            path(), 1);
                } else {
                    announcer.say(telretra.editor.model.Announcer.Priority.STEP,
                            telretra.compat.text.Texts.translatable("ui.telretra.blackbox.narration.edge"));
                }
            }
            // Up moves toward index 0. The lower bound is clamped here, and
            // selecting past the last frame is left to select.
            case KeyDecoder.KEY_DOWN, KeyDecoder.KEY_UP -> {
                var step = key == KeyDecoder.KEY_UP ? -1 : 1;
                // Frame moves are local.
                var next = shown.select(Math.max(0, shown.stack().selected() + step));
                box = next;
                variable = 0;
                reveal(next);
                next.stack().rows().stream().filter(CallStackModel.Row::selected).findFirst()
                        .ifPresent(frame -> announcer.say(telretra.editor.model.Announcer.Priority.FOCUS,
                                telretra.compat.text.Texts.translatable("ui.telretra.debug.stack.frame",
                                        frame.function(), frame.file(), frame.line())));
            }
            // Enter opens the codex only when the report carries a code. Otherwise the key is
            // reported unhandled.
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> {
                if (shown.box().code().isEmpty()) {
                    return false;
                }
                actions.openCodex(shown.box().code());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private boolean variablesKeyPressed(int key) {
        var shown = box;
        if (shown == null) {
            return false;
        }
        switch (key) {
            // Left and Right are not passed on to the box handler from the variables list, so they
            // do not rewind or advance there.
            case KeyDecoder.KEY_RIGHT, KeyDecoder.KEY_LEFT -> {
                return false;
            }
            case KeyDecoder.KEY_DOWN, KeyDecoder.KEY_UP -> {
                var rows = shown.stack().variables().rows();
                // The index stays in [0, rows - 1], and at 0 when there are no rows.
                variable = Numbers.clamp(variable + (key == KeyDecoder.KEY_UP ? -1 : 1), 0,
                        Math.max(0, rows.size() - 1));
                sayVariable();
                return true;
            }
            default -> {
                return boxKeyPressed(key);
            }
        }
    }

    /// Announces the selected variable.
    private void sayVariable() {
        var shown = box;
        if (shown == null) {
            return;
        }
        var rows = shown.stack().variables().rows();
        if (!rows.isEmpty()) {
            announcer.say(telretra.editor.model.Announcer.Priority.FOCUS,
                    rows.get(Numbers.clamp(variable, 0, rows.size() - 1))
                            .narration(telretra.compat.text.Texts::translatable));
        }
    }

    public boolean method_25422() {
        return false;
    }

    // Focus is set per region; no widget takes it on open.
    @Override
    protected void setInitialFocus() {
    }

    /// Moves keyboard focus to a region.
    private void setRegion(Region next) {
        region = next;
        input.setFocused(next == Region.INPUT);
        if (next == Region.TOOLBAR && firstButton != null) {
            // The toolbar region focuses its first button.
            setInitialFocus(firstButton);
        } else {
            focus((TextField) null);
        }
    }

    /// Moves focus and speaks the region name, plus what is selected in it.
    private void focusRegion(Region next) {
        setRegion(next);
        announcer.say(telretra.editor.model.Announcer.Priority.FOCUS,
                telretra.compat.text.Texts.translatable(FOCUS_KEY_PREFIX + next.name().toLowerCase(java.util.Locale.ROOT)));
        if (next == Region.PANEL) {
            selectedMarker().ifPresent(marker -> EditorNarration.panelLine(announcer,
                    telretra.compat.text.Texts::translatable, marker));
        }
        if (next == Region.VARIABLES) {
            sayVariable();
        }
        if (next == Region.PALETTE) {
            sayRow(blocksView());
        }
    }

    /// Rotates among visible regions, skipping hidden ones.
    private void cycleRegion(int direction) {
        var regions = java.util.List.of(Region.values());
        var index = regions.indexOf(region);
        do {
            // floorMod wraps both ways, so -1 from the first region lands on TOOLBAR. The loop
            // ends because CODE or BLOCKS is always shown, and TOOLBAR and INPUT are never
            // skipped.
            index = Math.floorMod(index + direction, regions.size());
        } while ((regions.get(index) == Region.CODE && !codeShown())
                || ((regions.get(index) == Region.BLOCKS || regions.get(index) == Region.PALETTE)
                && !blocksShown())
                || (regions.get(index) == Region.PANEL && panelRows() == 0)
                || (regions.get(index) == Region.CONSOLE && !consoleShown)
                || ((regions.get(index) == Region.BOX || regions.get(index) == Region.VARIABLES)
                && !blackBoxOpen()));
        focusRegion(regions.get(index));
    }

    /// Maps the physical key through the active keyboard layout before shortcuts are decoded.
    @Override
    protected KeyInput readKey(KeyInput pressed) {
        return new KeyInput(KeyDecoder.layoutKey(pressed.key(), TelretraKeys.layoutName(pressed)),
                pressed.scancode(), pressed.modifiers(), pressed.shortcutMask());
    }

    @Override
    protected boolean keyPressed(KeyInput event) {
        // Announce a change in the number of extra carets, unless the key switched tabs.
        var before = model();
        var carets = before.extraCarets().size();
        var handled = dispatchKey(event);
        if (model() == before) {
            EditorNarration.carets(announcer, telretra.compat.text.Texts::translatable,
                    carets, before.extraCarets().size());
        }
        return handled;
    }

    private boolean dispatchKey(KeyInput event) {
        var control = event.hasControlDown();
        var key = event.key();
        // AltGr produces characters, not shortcuts.
        if (KeyDecoder.isAltGr(event.modifiers())) {
            return ignoreKey();
        }
        // An open prompt takes every key.
        if (prompt != Prompt.NONE) {
            return promptKeyPressed(event);
        }
        // The open palette takes every key.
        if (palette != null) {
            return paletteKeyPressed(key);
        }
        // Escape closes the shortcut sheet first.
        if (sheetOpen && key == KeyDecoder.KEY_ESCAPE) {
            sheetOpen = false;
            return true;
        }
        // Escape cancels a block press in progress.
        var pressing = blocks;
        if (key == KeyDecoder.KEY_ESCAPE && pressing != null && pressing.pressing()) {
            pressing.cancel();
            return true;
        }
        // Help pages through the shortcut sheet and closes it after the last page.
        if (KeyDecoder.isHelp(key)) {
            // Each press of Help advances one page, and the press after the last page closes the
            // sheet, since sheetPage then equals the page count.
            sheetPage = sheetOpen ? sheetPage + 1 : 0;
            sheetOpen = sheetPage < sheetPages().size();
            return true;
        }
        if (KeyDecoder.isRun(key)) {
            run();
            return true;
        }
        if (KeyDecoder.isPalette(key)) {
            togglePalette();
            return true;
        }
        var debugger = KeyDecoder.debuggerKey(key, event.hasShiftDown());
        if (debugger.isPresent()) {
            debugChord(debugger.get());
            return true;
        }
        if (KeyDecoder.isSlowToggle(key, control)) {
            debugChord("slow");
            return true;
        }
        if (KeyDecoder.isViewCycle(key, control) && blocksEnabled) {
            cycleView();
            return true;
        }
        if (KeyDecoder.isBoxToggle(key)) {
            toggleBox();
            return true;
        }
        if (KeyDecoder.isFocusCycle(key)) {
            cycleRegion(event.hasShiftDown() ? -1 : 1);
            return true;
        }
        var fileChord = KeyDecoder.fileChord(key, event.modifiers());
        if (fileChord.isPresent()) {
            openPrompt(switch (fileChord.get()) {
                case CREATE -> Prompt.CREATE;
                case RENAME -> Prompt.RENAME;
                case DELETE -> Prompt.DELETE;
            });
            return true;
        }
        var tabStep = KeyDecoder.tabStep(key, event.modifiers());
        if (tabStep != 0) {
            // cycle moves the tabs' own active index. selectTab then finds it already active and
            // does nothing, so the scroll reset and refresh rely on activate's return value.
            tabs.cycle(tabStep);
            selectTab(path());
            return true;
        }
        if (KeyDecoder.isSave(key, control)) {
            compile();
            return true;
        }
        if (KeyDecoder.isPanelToggle(key, control)) {
            applySettings(settings.withPanelOpen(!settings.panelOpen()));
            return true;
        }
        if (KeyDecoder.isConsoleToggle(key, control)) {
            consoleShown = !consoleShown;
            if (!consoleShown && region == Region.CONSOLE) {
                focusRegion(home());
            }
            return true;
        }
        // Font steps zoom the blocks while they have focus, and scale the text otherwise.
        var step = KeyDecoder.fontStep(key, control);
        // Zoom applies only when the blocks or their palette have focus. The same keys scale the
        // text font everywhere else.
        if (step != 0 && (region == Region.BLOCKS || region == Region.PALETTE)) {
            zoom(step);
            return true;
        }
        if (step != 0) {
            applySettings(settings.stepFontScale(step));
            if (fontButton != null) {
                fontButton.setValue(settings.fontScale());
                announcer.say(telretra.editor.model.Announcer.Priority.INFO, net.minecraft.class_5244.method_32700(
                        telretra.compat.text.Texts.translatable(FONT_SCALE_KEY), fontButton.getMessage()));
            }
            return true;
        }
        return switch (region) {
            case CODE -> codeKeyPressed(event);
            case BLOCKS -> blocksKeyPressed(event);
            case PALETTE -> paletteColumnKeyPressed(event);
            case BOX -> boxKeyPressed(key) || ignoreKey();
            case VARIABLES -> variablesKeyPressed(key) || ignoreKey();
            case PANEL -> panelKeyPressed(key) || ignoreKey();
            case CONSOLE -> consoleKeyPressed(key) || ignoreKey();
            case INPUT -> inputKeyPressed(key);
            case TOOLBAR -> toolbarKeyPressed(event);
        };
    }

    /// The console region's keyboard: up and down read lines aloud, escape closes the editor.
    private boolean consoleKeyPressed(int key) {
        switch (key) {
            case KeyDecoder.KEY_ESCAPE -> method_25419();
            case KeyDecoder.KEY_DOWN, KeyDecoder.KEY_UP -> telretra.editor.model.ConsolePanel.shared()
                    .read(key == KeyDecoder.KEY_UP ? 1 : -1, consoleRows())
                    .ifPresent(line -> EditorNarration.consoleLine(announcer,
                            telretra.compat.text.Texts::translatable, line.text()));
            default -> {
                return false;
            }
        }
        return true;
    }

    /// The code region's keyboard: edits become {@link EditorModel} calls.
    private boolean codeKeyPressed(KeyInput event) {
        // Ctrl+Enter follows the open completion's documentation link.
        if (event.hasControlDown()
                && (event.key() == KeyDecoder.KEY_ENTER || event.key() == KeyDecoder.KEY_KP_ENTER)
                && model().completion().isPresent()) {
            model().openDocLink();
            return true;
        }
        if (KeyDecoder.isDefinition(event.key(), event.modifiers())) {
            goToDefinition(model().caret());
            return true;
        }
        var command = KeyDecoder.decode(event.key(), event.modifiers());
        if (command.isEmpty()) {
            return false;
        }
        // Escape closes the window only when nothing transient was open — otherwise it dismisses that first.
        if (command.get() == KeyCommand.ESCAPE && !model().hasPopup() && !model().hasExtraCarets()) {
            method_25419();
            return true;
        }
        switch (command.get()) {
            case COPY -> telretra.compat.mc.Mc.setClipboard(field_22787, model().copy());
            case CUT -> {
                telretra.compat.mc.Mc.setClipboard(field_22787, model().copy());
                model().cut();
            }
            case PASTE -> refusal(model().paste(telretra.compat.mc.Mc.clipboard(field_22787)));
            case FIND -> openPrompt(Prompt.FIND);
            case REPLACE -> openPrompt(Prompt.REPLACE);
            default -> model().apply(command.get(), event.hasShiftDown());
        }
        // Undo and redo re-project this file's open block view so the two views stay alike.
        var shown = blocks;
        // Only undo and redo change the text behind the open block view from this handler. Plain
        // typing is picked up later by the live projection.
        if (shown != null && blocksPath.equals(path())
                && (command.get() == KeyCommand.UNDO || command.get() == KeyCommand.REDO)) {
            reproject(shown);
        }
        scrollToCaret();
        return true;
    }

    /// The toolbar's own keyboard: escape closes, other keys pass through.
    private boolean toolbarKeyPressed(KeyInput event) {
        if (event.key() == KeyDecoder.KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    /// Speaks an import refusal — user-facing wording, never the raw key.
    ///
    /// @param refused the refusal, or empty on success
    private void refusal(java.util.Optional<TextImport.Refused> refused) {
        refused.ifPresent(r -> status("ui.telretra.editor.status.line", STATUS_TICKS,
                messages().literal(new telretra.i18n.MessageKey(r.key()), r.arguments())));
    }

    /// Toggles the Functions palette: unlocked API functions with their translated summaries. In the block
    /// view it opens the automaton category of the block palette instead.
    private void togglePalette() {
        if (palette != null) {
            palette = null;
            return;
        }
        if (prompt != Prompt.NONE) {
            closePrompt();
        }
        if (shownView() == EditorSettings.ViewChoice.BLOCKS) {
            blocksView().openCategory(telretra.lang.blocks.PaletteCategory.AUTOMATON);
            focusRegion(Region.PALETTE);
            return;
        }

        // Only unlocked entries documented under the API prefix become rows.
        var rows = new java.util.ArrayList<telretra.editor.model.PaletteRow>();
        // LibraryIndexes.standard() supplies the entries, and unlocked() keeps what the profile
        // allows.
        for (var entry : telretra.editor.codex.ApiTabModel.of(profile,
                telretra.lang.edit.LibraryIndexes.standard()).unlocked()) {
            if (entry.docKey().startsWith(API_DOC_PREFIX)) {
                var summary = model().documentation(entry.docKey(), locale.code()).orElse("");
                rows.add(new telretra.editor.model.PaletteRow(entry.signature(), summary, entry.snippet()));
            }
        }
        // A single heading row stands in for an empty list. Headings have empty snippets, so
        // movePalette finds nothing to select.
        if (rows.isEmpty()) {
            rows.add(heading(PALETTE_EMPTY_KEY));
        }
        paletteFunctions = rows;
        paletteFilter = "";
        sheetOpen = false;
        announcer.say(telretra.editor.model.Announcer.Priority.FOCUS, telretra.compat.text.Texts.translatable(PALETTE_TITLE_KEY));
        announcer.say(telretra.editor.model.Announcer.Priority.FOCUS, telretra.compat.text.Texts.translatable(PALETTE_HINT_KEY));
        refilterPalette();
    }

    /// Composes the open palette: the function rows, then the library under a heading, filtered alike, and
    /// selects the first row.
    private void refilterPalette() {
        var rows = new java.util.ArrayList<>(filterPalette(paletteFunctions, paletteFilter));
        // Rows before this index insert as statements, the library rows at top level.
        paletteCalls = rows.size();
        if (!library.isEmpty()) {
            var shelf = new java.util.ArrayList<telretra.editor.model.PaletteRow>();
            shelf.add(heading(PALETTE_LIBRARY_KEY));
            shelf.addAll(library);
            rows.addAll(filterPalette(shelf, paletteFilter));
        }
        palette = rows;
        // Starting at -1 and moving by +1 selects the first selectable row, skipping a leading
        // heading.
        paletteRow = -1;
        paletteTop = 0;
        movePalette(1);
    }

    /// Filters rows by label substring — a heading (empty snippet) stays only when a row beneath it matches.
    ///
    /// @param rows   the unfiltered rows
    /// @param filter the query; matching is case-insensitive
    /// @return the surviving rows in their original order
    static java.util.List<telretra.editor.model.PaletteRow> filterPalette(
            java.util.List<telretra.editor.model.PaletteRow> rows, String filter) {
        // An empty filter returns the same list, not a copy.
        if (filter.isEmpty()) {
            return rows;
        }
        var wanted = filter.toLowerCase(java.util.Locale.ROOT);
        var kept = new java.util.ArrayList<telretra.editor.model.PaletteRow>();
        telretra.editor.model.PaletteRow heading = null;
        for (var row : rows) {
            if (row.snippet().isEmpty()) {
                heading = row;
            } else if (row.label().toLowerCase(java.util.Locale.ROOT).contains(wanted)) {
                // A heading is emitted at most once, just before its first matching row. Headings
                // with no matching row are dropped.
                if (heading != null) {
                    kept.add(heading);
                    heading = null;
                }
                kept.add(row);
            }
        }
        return kept;
    }

    private static telretra.editor.model.PaletteRow heading(String key) {
        return new telretra.editor.model.PaletteRow(telretra.compat.text.Texts.translatable(key)
                .getString(), "", "");
    }

    /// Keys while the palette is open: escape or F4 closes, enter inserts, backspace trims the filter,
    /// arrows move — every key is swallowed.
    private boolean paletteKeyPressed(int key) {
        switch (key) {
            // Closing only nulls the rows, and the filter is reset when the
            // palette opens next.
            case KeyDecoder.KEY_ESCAPE, KeyDecoder.KEY_F4 -> palette = null;
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> insertPaletteRow(paletteRow);
            case KeyDecoder.KEY_BACKSPACE -> {
                if (!paletteFilter.isEmpty()) {
                    // Backspace on an empty filter does nothing. Otherwise it removes one char and
                    // re-filters, which reselects the first row.
                    paletteFilter = paletteFilter.substring(0, paletteFilter.length() - 1);
                    refilterPalette();
                }
            }
            case KeyDecoder.KEY_UP, KeyDecoder.KEY_DOWN -> movePalette(key == KeyDecoder.KEY_DOWN ? 1 : -1);
            default -> {
                // Typing belongs to charTyped; anything else is swallowed, not leaked into the code view.
            }
        }
        return true;
    }

    /// Moves the palette highlight one row in the given direction, skipping headings, scrolls it into view,
    /// and announces what it lands on.
    private void movePalette(int step) {
        var rows = palette;
        if (rows == null) {
            return;
        }
        // The walk stops at either end without wrapping. If no selectable row lies that way,
        // paletteRow keeps its old value.
        for (var i = paletteRow + step; i >= 0 && i < rows.size(); i += step) {
            if (!rows.get(i).snippet().isEmpty()) {
                paletteRow = i;
                break;
            }
        }
        paletteTop = paletteFirst();
        if (paletteRow >= 0) {
            var row = rows.get(paletteRow);
            announcer.say(telretra.editor.model.Announcer.Priority.FOCUS, row.summary().isEmpty()
                    ? telretra.compat.text.Texts.literal(row.label())
                    : telretra.compat.text.Texts.translatable(PALETTE_ROW_KEY, row.label(), row.summary()));
        } else {
            announcer.say(telretra.editor.model.Announcer.Priority.FOCUS, paletteFilter.isEmpty()
                    ? telretra.compat.text.Texts.translatable(PALETTE_EMPTY_KEY)
                    : telretra.compat.text.Texts.translatable(PALETTE_FILTER_KEY, paletteFilter));
        }
    }

    /// Inserts the palette row at the given index and closes the overlay — used by Enter and by clicks.
    /// Headings and out-of-range indexes do nothing.
    ///
    /// @param index the row to insert
    private void insertPaletteRow(int index) {
        var rows = palette;
        // Guards clicks outside the rows (-1), indexes past the end and heading rows, which have
        // empty snippets.
        if (rows == null || index < 0 || index >= rows.size() || rows.get(index).snippet().isEmpty()) {
            return;
        }
        palette = null;
        var snippet = rows.get(index).snippet();
        // Function rows insert as statements, library rows at top level.
        refusal(index < paletteCalls
                ? model().insertStatement(snippet)
                : model().insertTopLevel(snippet));
        scrollToCaret();
        focusRegion(home());
    }

    /// Routes the diagnostics panel's keys: up and down move the caret to the neighbouring diagnostic and
    /// read it, enter opens the marker's codex page, escape closes the editor.
    private boolean panelKeyPressed(int key) {
        switch (key) {
            case KeyDecoder.KEY_ESCAPE -> method_25419();
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> selectedMarker()
                    .ifPresent(marker -> actions.openCodex(marker.code()));
            case KeyDecoder.KEY_UP, KeyDecoder.KEY_DOWN -> {
                // Up looks for the previous diagnostic from the caret line, and Down for the next.
                EditorNarration.neighbour(model().diagnostics(), model().caret().line(), key == KeyDecoder.KEY_UP)
                        .ifPresent(marker -> {
                            model().moveCaret(new TextPosition(marker.line(), marker.column()), false);
                            scrollToCaret();
                        });
                selectedMarker().ifPresent(marker -> EditorNarration.panelLine(announcer,
                        telretra.compat.text.Texts::translatable, marker));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /// Submits the console input field.
    ///
    /// @param key the pressed key
    /// @return always true — the field owns the keyboard
    private boolean inputKeyPressed(int key) {
        switch (key) {
            case KeyDecoder.KEY_ESCAPE -> method_25419();
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> input.submit().ifPresent(this::sendLine);
            case KeyDecoder.KEY_BACKSPACE -> input.backspace();
            default -> {
            }
        }
        return true;
    }

    /// Sends one console line and reports when it is queued.
    private void sendLine(String line) {
        var console = telretra.editor.model.ConsolePanel.shared();
        actions.input(line);
        console.submit(line);
        // When the program is not awaiting input, the line is still sent and recorded but reported
        // as queued.
        if (!console.inputEnabled()) {
            status(CONSOLE_QUEUED_KEY, STATUS_TICKS);
        }
    }

    @Override
    protected boolean charTyped(int codepoint, int modifiers) {
        // Control characters and codepoints outside the basic plane are swallowed.
        if (codepoint < 32 || codepoint == 127 || codepoint > 65535) {
            return true;
        }
        // The prompt field handles its own typing.
        if (prompt != Prompt.NONE) {
            return false;
        }
        if (palette != null) {
            paletteFilter = paletteFilter + (char) codepoint;
            refilterPalette();
            return true;
        }
        switch (region) {
            case CODE -> {
                model().type((char) codepoint);
                scrollToCaret();
            }
            case BLOCKS -> {
                var shown = blocks;
                var editing = shown == null ? null : shown.field();
                if (editing == null) {
                    return false;
                }
                editing.type((char) codepoint);
            }
            case INPUT -> input.type((char) codepoint);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean mouseClicked(MouseInput event) {
        if (palette != null) {
            // This hit box spans the palette overlay from textTop to sheetBottom, the same bounds
            // drawPalette fills.
            if (event.x() >= MARGIN && event.x() < field_22789 - MARGIN
                    && event.y() >= textTop() && event.y() < sheetBottom()) {
                insertPaletteRow(paletteRowAt(event.x(), event.y()));
                return true;
            }
            // A click elsewhere closes the palette; on the Functions button it only closes it.
            palette = null;
            var functions = functionsButton;
            if (functions != null && functions.isMouseOver(event.x(), event.y())) {
                return true;
            }
        }
        if (clickWidgets()) {
            // Focus stays on the prompt field while a prompt with a field is open.
            focus(prompt != Prompt.NONE && prompt != Prompt.DELETE ? promptBox : null);
            return true;
        }
        // The completion's documentation link.
        var doc = docLink;
        if (doc != null
                && event.x() >= doc[0] && event.x() < doc[3]
                && event.y() >= doc[1] && event.y() < doc[2]) {
            model().openDocLink();
            return true;
        }
        // Console input box.
        var inputTop = inputTop();
        if (event.y() >= inputTop && event.y() < inputTop + INPUT_HEIGHT
                && event.x() >= MARGIN && event.x() < field_22789 - MARGIN) {
            focusRegion(Region.INPUT);
            return true;
        }
        // Console output strip.
        var consoleTop = consoleTop();
        if (consoleShown && event.y() >= consoleTop && event.y() < consoleTop + consoleHeight()
                && event.x() >= MARGIN && event.x() < field_22789 - MARGIN) {
            focusRegion(Region.CONSOLE);
            return true;
        }
        // Diagnostics panel: always focuses; a click on the codex row opens the marker's codex page.
        var panelTop = textBottom();
        if (event.y() >= panelTop && event.y() < panelTop + panelHeight()) {
            focusRegion(Region.PANEL);
            // Panel rows are measured in scaled glyph heights, with the 2-pixel inset drawPanel
            // translates by.
            var row = (int) ((event.y() - panelTop - 2) / (field_22793.field_2003 * settings.fontScale()));
            selectedMarker()
                    .filter(marker -> row == DiagnosticPanel.codexLine(
                            panelRows(marker), codexLabel()))
                    .ifPresent(marker -> actions.openCodex(marker.code()));
            return true;
        }
        // Black box pane: focus only.
        if (blackBoxOpen() && event.x() >= boxLeft() && event.x() < field_22789 - MARGIN
                && event.y() >= textTop() && event.y() < textBottom()) {
            focusRegion(Region.BOX);
            return true;
        }
        // The split divider.
        if (event.isLeft() && onBorder(event.x(), event.y())) {
            pressBorder();
            return true;
        }
        // Block view and its palette column.
        if (blocksShown() && event.x() >= MARGIN && event.x() < blocksRight()
                && event.y() >= textTop() && event.y() < textBottom()) {
            return blocksClicked(event);
        }
        if (!codeShown() || event.x() < codeLeft()) {
            return false;
        }
        if (region != Region.CODE) {
            focusRegion(home());
        }
        // Undo the text scale to get unscaled pane coordinates.
        var scale = settings.fontScale();
        // Pane coordinates are divided by the font scale so they compare against unscaled gutter
        // and text widths.
        var localX = (event.x() - codeLeft()) / scale;
        if (event.y() < textTop() || event.y() >= textBottom()) {
            return false;
        }
        var line = lineAt(event.y());
        if (localX < textLeft()) {
            // A click in the gutter toggles a fold.
            if (line >= 0 && model().folds().isFoldable(line)) {
                model().toggleFold(line);
                scrollToCaret();
                return true;
            }
            return false;
        }
        var buffer = model().buffer();
        if (line < 0) {
            // Below the last line: the last visible line.
            var rows = model().visibleLines();
            line = rows.get(rows.size() - 1);
        }
        // The column is the length of the longest prefix that fits in the clicked width, so a
        // click past the end lands after the last character.
        var column = clip(buffer.line(line), (int) localX - textLeft()).length();
        if (event.hasControlDown()) {
            goToDefinition(new TextPosition(line, column));
            return true;
        }
        model().moveCaret(new TextPosition(line, column), event.hasShiftDown());
        return true;
    }

    /// Jumps to the definition of the symbol at a position, switching tabs when it lives in another file.
    private void goToDefinition(TextPosition at) {
        var location = model().goToDefinition(at);
        if (location.isEmpty()) {
            status(DEFINITION_NONE_KEY, STATUS_TICKS);
            return;
        }
        var found = location.get();
        if (!found.path().equals(path())) {
            // activate returns false both for a file with no tab and for the already-active tab.
            // Paths differ here, so false means the target cannot be opened.
            if (!tabs.activate(found.path())) {
                status(DEFINITION_NONE_KEY, STATUS_TICKS);
                return;
            }
            selectTab(found.path());
        }
        // The caret is placed only after selectTab has switched models. Moving it first would
        // move the old file's caret.
        model().moveCaret(new TextPosition(found.range().start().line(), found.range().start().character()),
                false);
        scrollToCaret();
    }

    @Override
    protected boolean mouseWheel(double x, double y, double horizontal, double vertical) {
        if (palette != null) {
            // One row per wheel event, whatever its size.
            movePalette(-(int) Math.signum(vertical));
            return true;
        }
        if (blocksShown() && x >= MARGIN && x < blocksRight()
                && y >= textTop() && y < textBottom()) {
            return blocksWheel(x, horizontal, vertical);
        }
        // Three rows per notch, clamped to the scroll range.
        firstLine = clampFirstLine(firstLine - (int) Math.signum(vertical) * 3);
        return true;
    }

    /// Lazy holder for the standard block palette.
    static final class Standard {
        /**
         * Built on first access to Standard, not when EditorScreen loads.
         */
        static final telretra.lang.blocks.Palette PALETTE = telretra.lang.blocks.Palette.standard(
                telretra.lang.edit.LibraryIndexes.standard());
    }

    /// The translated text of a key, or empty when the key has no translation.
    static java.util.Optional<String> pattern(String key) {
        var raw = telretra.compat.text.Texts.translatable(key).getString();
        // A missing translation comes back as the key itself, and that equality marks it as
        // missing.
        return raw.equals(key) ? java.util.Optional.empty() : java.util.Optional.of(raw);
    }

    /// Standard headers plus the workspace's other files as headers.
    private static IncludeResolverFactory headers(Map<String, String> files, String edited) {
        var others = new java.util.TreeMap<>(files);
        // The edited file is removed so it is not offered as a header to itself.
        others.remove(edited);
        return sources -> StandardHeaders.withWorkspace(sources,
                InMemoryIncludeResolver.ofHeaders(sources, others, java.util.List.of()));
    }

    /// Projects text into blocks, or null when the projection fails.
    private static @org.jspecify.annotations.Nullable BlockDocument project(String path, String text,
            Map<String, String> files) {
        try {
            return Projector.project(path, text, headers(files, path));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /// The view actually drawn this frame: split falls back to blocks on windows too narrow to halve.
    EditorSettings.ViewChoice shownView() {
        // The zero-width case treats split as fitting, so a call before the first layout does not
        // fall back to blocks.
        var fits = field_22789 == 0 || SplitLayout.fits(blocksLeft(), textRight(), splitPermille());
        return view == EditorSettings.ViewChoice.SPLIT && !fits ? EditorSettings.ViewChoice.BLOCKS : view;
    }

    boolean blocksShown() {
        return shownView() != EditorSettings.ViewChoice.TEXT;
    }

    private boolean codeShown() {
        return shownView() != EditorSettings.ViewChoice.BLOCKS;
    }

    /// The editing region: the text while it shows, the blocks otherwise.
    private Region home() {
        return codeShown() ? Region.CODE : Region.BLOCKS;
    }

    /// The palette column's width in pixels, left of the blocks.
    private int paletteWidth() {
        return Math.min(130, (textRight() - MARGIN) / 4);
    }

    /// The block view's left edge, past the palette column.
    int blocksLeft() {
        return MARGIN + paletteWidth() + 2;
    }

    /// The block view's right edge — the full width, or the split divider.
    int blocksRight() {
        return shownView() == EditorSettings.ViewChoice.SPLIT
                ? SplitLayout.blocksRight(blocksLeft(), textRight(), splitPermille())
                : textRight();
    }

    /// The permille in force — the live drag position while dragging, the saved value otherwise.
    int splitPermille() {
        return splitDrag >= 0 ? splitDrag : settings.splitPermille();
    }

    /// The code view's left edge, past the divider in split view.
    int codeLeft() {
        return shownView() == EditorSettings.ViewChoice.SPLIT
                ? blocksRight() + 2 : MARGIN;
    }

    /// The block view for the active file, created on first demand. Views of other files are parked when
    /// the tab changes and reused when it returns, re-projected when their text changed meanwhile.
    BlocksView blocksView() {
        var shown = blocks;
        var edited = path();
        // On a tab change the outgoing view is parked under its old path before the new one is
        // looked up, so the two never overwrite each other.
        if (shown == null || !blocksPath.equals(edited)) {
            if (shown != null) {
                parkedBlocks.put(blocksPath, shown);
            }
            shown = parkedBlocks.remove(edited);
            if (shown == null) {
                var palette = Standard.PALETTE;
                var parsed = project(edited, model().text(), project);
                // A failed projection still yields a view, built over empty text, and the text
                // check below then re-projects it.
                var projected = parsed != null ? parsed : Projector.project(edited, "", StandardHeaders::new);
                shown = new BlocksView(palette, this.profile, projected,
                        EditorScreen::pattern,
                        Callee.library(palette, LibraryIndexes.standard(), locale.code()),
                        this::liveEntries,
                        () -> library,
                        this::textWidth, field_22793.field_2003 + 3);
            }
            blocks = shown;
            blocksPath = edited;
            // A parked view whose file changed meanwhile is re-projected here. If that fails it
            // keeps the old document, and blocksInSync refuses gestures on it.
            if (!shown.document().text().equals(model().text())) {
                reproject(shown);
            }
            syncedCaret = model().caretOffset();
            // Resetting these caches makes drawBlocksArea push markers and debug lines into the
            // newly shown view on its next frame.
            blockMarkers = java.util.List.of();
            blockBox = null;
        }
        return shown;
    }

    /// Live palette entries from completion at the selected block, or at the end of the text.
    private java.util.List<telretra.lang.blocks.PaletteEntry> liveEntries() {
        var shown = blocks;
        if (shown == null) {
            return java.util.List.of();
        }
        var text = model().text();
        var lines = LineMap.of(text);
        // Without a selection, complete at the end of the text.
        var offset = shown.selection().first().flatMap(shown.document()::resolve).map(Block::start)
                .orElse(text.length());
        var line = lines.lineOf(offset);
        return telretra.lang.blocks.Palette.live(completions.forFile(path())
                        .complete(text, new Position(line - 1, offset - lines.lineStart(line))),
                profile);
    }

    /// Refuses a block gesture when the text changed since the projection, and says so.
    private boolean blocksInSync(BlocksView shown) {
        if (shown.document().text().equals(model().text())) {
            return true;
        }
        status("ui.telretra.editor.blocks.stale", STATUS_TICKS);
        return false;
    }

    /// Applies the projection computed with the latest diagnostics when it matches the current text and
    /// differs from the shown one.
    private void acceptProjection() {
        var projected = projection;
        var shown = blocks;
        // The projection is taken only when it belongs to the shown file, matches the current
        // text, and actually differs from what is shown, so an unchanged result does not reset the
        // view.
        if (projected == null || shown == null
                || !projected.path().equals(blocksPath) || !blocksPath.equals(path())
                || !projected.text().equals(model().text())
                || projected.text().equals(shown.document().text())) {
            return;
        }
        shown.project(projected);
        // The block selection follows the caret only while the text has focus.
        if (region == Region.CODE) {
            shown.selection().followCaret(projected, model().caretOffset());
        }
    }

    /// Re-projects the open block view from the current buffer, immediately; a failed projection keeps the
    /// old one.
    private void reproject(BlocksView shown) {
        var projected = project(blocksPath, model().text(), project);
        if (projected != null) {
            shown.project(projected);
        }
    }

    /// Applies a block edit to the text as one change and announces the result.
    private void applyBlock(BlocksView shown, telretra.lang.blocks.BlockEdit edit) {
        if (!blocksInSync(shown)) {
            return;
        }
        var before = shown.document();
        // A delete is narrated from the document before the edit.
        var first = shown.selection().first().orElse(null);
        var count = shown.selection().count();
        BlockChange change;
        try {
            change = BlockEdits.apply(before, edit, headers(project, blocksPath));
        } catch (RuntimeException refused) {
            status("ui.telretra.editor.blocks.refused", STATUS_TICKS);
            // After a refused edit the view is re-projected so that any half-applied gesture state
            // is replaced by the text's true structure.
            reproject(shown);
            return;
        }
        // All edits go through the text model as one change, so a single undo reverts the block
        // edit.
        var refused = model().apply(change.edits(), change.focusStart());
        if (refused.isPresent()) {
            refusal(refused);
            return;
        }
        if (edit instanceof telretra.lang.blocks.BlockEdit.Delete && first != null) {
            BlockNarration.deleted(announcer, telretra.compat.text.Texts::translatable, before, first, count,
                    EditorScreen::pattern, shown.callees());
        }
        shown.applied(edit, change);
        // Recording the caret here stops followCaret from treating the edit's own caret move as a
        // user move.
        syncedCaret = model().caretOffset();
        scrollToCaret();
        shown.selection().first().ifPresent(at -> {
            if (edit instanceof telretra.lang.blocks.BlockEdit.ReplaceField) {
                sayBlock(shown);
            } else if (!(edit instanceof telretra.lang.blocks.BlockEdit.Delete)) {
                BlockNarration.placed(announcer, telretra.compat.text.Texts::translatable, shown.document(), at,
                        shown.selection().count(), EditorScreen::pattern, shown.callees());
            }
            shown.layout().reveal(at);
        });
    }

    /// Speaks the selected block, with its diagnostic message when it has one.
    private void sayBlock(BlocksView shown) {
        var at = shown.selection().first().orElse(null);
        if (at == null) {
            return;
        }
        var marker = shown.marker(at);
        BlockNarration.selected(announcer, telretra.compat.text.Texts::translatable, shown.selection(),
                EditorScreen::pattern, shown.callees(), shown.locked(at),
                marker == null ? null : marker.message());
    }

    /// Moves the code view's caret to the selected block.
    private void syncCaret(BlocksView shown) {
        if (!shown.document().text().equals(model().text())) {
            return;
        }
        shown.selection().first().flatMap(shown.document()::resolve).ifPresent(block -> {
            model().moveCaret(model().buffer().positionAt(block.start()), false);
            // Remembered so followCaret does not echo the move back into the blocks.
            syncedCaret = model().caretOffset();
            scrollToCaret();
        });
    }

    /// Moves the block selection to follow a caret move in the text.
    private void followCaret(BlocksView shown) {
        var caret = model().caretOffset();
        // Runs each frame. The selection follows only real caret changes, not every draw.
        if (caret == syncedCaret) {
            return;
        }
        syncedCaret = caret;
        // Only while the text has focus and the projection is current.
        if (region == Region.CODE && shown.document().text().equals(model().text())) {
            shown.selection().followCaret(shown.document(), caret);
            shown.selection().first().ifPresent(shown.layout()::reveal);
        }
    }

    /// The stop marker's zero-based line for the open file, or -1.
    private int stopLine() {
        var shown = box;
        return shown != null && boxShown && shown.file().equals(path())
                ? shown.line() - 1 : -1;
    }

    /// The breakpointed lines of the open file, zero-based, for the block rows.
    private java.util.Set<Integer> breakpointLines() {
        var shown = box;
        var lines = new java.util.HashSet<Integer>();
        if (shown != null) {
            var sources = shown.box().sources();
            for (var breakpoint : shown.box().breakpoints()) {
                // sourceId values outside the sources list are skipped instead of failing, and
                // breakpoint lines are turned 0-based.
                if (breakpoint.sourceId() < sources.size()
                        && sources.get(breakpoint.sourceId()).equals(path())) {
                    lines.add(breakpoint.line() - 1);
                }
            }
        }
        return lines;
    }

    /// The panel module's draw surface over this screen's own renderer.
    private BlocksPanel.Ink ink(telretra.compat.canvas.Canvas canvas) {
        return new BlocksPanel.Ink() {
            @Override
            public void text(String text, int x, int y, int argb) {
                drawText(canvas, text, x, y, argb);
            }

            @Override
            public int width(String text) {
                return textWidth(text);
            }
        };
    }

    /// A category row's heading, localised.
    private String categoryTitle(telretra.lang.blocks.PaletteCategory category) {
        return telretra.compat.text.Texts
                .translatable("ui.telretra.blocks.category." + category.name().toLowerCase(java.util.Locale.ROOT))
                .getString();
    }

    /// The text a palette row shows.
    private String rowLabel(BlocksView.Row row) {
        if (row.locked() > 0) {
            return telretra.compat.text.Texts.translatable("ui.telretra.blocks.locked", row.locked()).getString();
        }
        var entry = row.entry();
        if (entry != null) {
            return BlocksView.label(entry, EditorScreen::pattern, blocksView().callees());
        }
        var code = row.code();
        if (code != null) {
            return code.label();
        }
        var shown = blocks;
        var mark = shown != null && shown.open() == row.category() ? "v " : "> ";
        return mark + categoryTitle(row.category());
    }

    /// A block menu action's label.
    private String menuLabel(BlocksView.Action action) {
        return telretra.compat.text.Texts
                .translatable("ui.telretra.editor.blocks.menu." + action.name().toLowerCase(java.util.Locale.ROOT))
                .getString();
    }

    /// Speaks the selected palette row: headers say their category and entry count, other rows their label.
    private void sayRow(BlocksView shown) {
        var row = shown.rows().get(shown.row());
        announcer.say(telretra.editor.model.Announcer.Priority.FOCUS, row.header()
                ? telretra.compat.text.Texts.translatable("ui.telretra.editor.blocks.category",
                categoryTitle(row.category()), Long.toString(shown.count(row.category())))
                : telretra.compat.text.Texts.literal(rowLabel(row)));
    }

    /// The block area: palette column and program view, with marker tooltips over marked blocks.
    private void drawBlocksArea(telretra.compat.canvas.Canvas canvas, int mouseX, int mouseY) {
        var shown = blocksView();
        followCaret(shown);
        // Pass diagnostics and debug lines on only when they changed.
        var diagnostics = model().diagnostics();
        // These are reference comparisons, so a marker list with equal contents but a new identity
        // is still pushed. Only reusing the same list is skipped.
        if (diagnostics != blockMarkers) {
            blockMarkers = diagnostics;
            shown.setMarkers(diagnostics);
        }
        // Debug lines are resent when either the box object or its visibility changes.
        if (box != blockBox || boxShown != blockBoxShown) {
            blockBox = box;
            blockBoxShown = boxShown;
            shown.setDebugLines(stopLine(), breakpointLines());
        }
        var top = textTop();
        var bottom = textBottom();
        // The divider is a drag handle; the resize cursor is the affordance.
        if (splitDrag >= 0 || onBorder(mouseX, mouseY)) {
            canvas.cursor(telretra.compat.canvas.Canvas.Cursor.RESIZE_HORIZONTAL);
        }
        var ink = ink(canvas);
        BlocksPanel.drawPalette(canvas, ink, theme, shown, this::rowLabel,
                shown.fitting() ? telretra.compat.text.Texts.translatable("ui.telretra.editor.blocks.fits").getString() : null,
                MARGIN, top, blocksLeft() - 2, bottom, region == Region.PALETTE);
        BlocksPanel.drawBlocks(canvas, ink, theme, shown, this::menuLabel,
                blockScratch, blocksLeft(), top, blocksRight(), bottom, region == Region.BLOCKS);
        var hovered = BlocksPanel.markerAt(shown, blockScratch,
                mouseX - blocksLeft(), mouseY - top);
        if (hovered != null
                && mouseX >= blocksLeft() && mouseX < blocksRight()
                && mouseY >= top && mouseY < bottom) {
            canvas.tooltip(field_22793,
                    java.util.List.of(telretra.compat.text.Texts.literal(hovered.message()).method_30937()),
                    mouseX, mouseY);
        } else if (shown.dragging() == null && shown.field() == null && shown.menu().isEmpty()) {
            // Otherwise a cut label under the mouse shows its full words.
            blockWordsTooltip(canvas, ink, shown, mouseX, mouseY);
        }
    }

    /// Shows the full words of a cut label under the mouse, for palette rows and blocks alike.
    private void blockWordsTooltip(telretra.compat.canvas.Canvas canvas,
            BlocksPanel.Ink ink, BlocksView shown, int mouseX, int mouseY) {
        var words = cutWordsAt(ink, shown, mouseX, mouseY);
        if (words != null) {
            canvas.tooltip(field_22793,
                    field_22793.method_1728(telretra.compat.text.Texts.literal(words), 170),
                    mouseX, mouseY);
        }
    }

    /// The cut words under a point, in the palette column or the program view.
    ///
    /// @return the full text, or null for empty space and uncut labels
    private @org.jspecify.annotations.Nullable String cutWordsAt(BlocksPanel.Ink ink,
            BlocksView shown, int mouseX, int mouseY) {
        var top = textTop();
        if (mouseY < top || mouseY >= textBottom()) {
            return null;
        }
        if (mouseX >= MARGIN && mouseX < blocksLeft() - 2) {
            var visible = BlocksPanel.paletteRows(textBottom() - top);
            return BlocksPanel.cutRow(shown, this::rowLabel, ink,
                    blocksLeft() - 2 - MARGIN, mouseY - top, visible);
        }
        if (mouseX >= blocksLeft() && mouseX < blocksRight()) {
            return BlocksPanel.cutSentence(shown, blockScratch,
                    mouseX - blocksLeft(), mouseY - top);
        }
        return null;
    }

    /// The cut words under a point, measured without drawing.
    ///
    /// @param mouseX the screen-space x coordinate
    /// @param mouseY the screen-space y coordinate
    /// @return the full text, or null for empty space and uncut labels
    @org.jspecify.annotations.Nullable String cutWords(int mouseX, int mouseY) {
        // This ink measures without drawing, so tests can query cut words outside a frame.
        return cutWordsAt(new BlocksPanel.Ink() {
            @Override
            public void text(String text, int x, int y, int argb) {
            }

            @Override
            public int width(String text) {
                return textWidth(text);
            }
        }, blocksView(), mouseX, mouseY);
    }

    /// Smoke-test seam: a hover point in screen coordinates used instead of the real mouse.
    void setSmokeMouse(int @org.jspecify.annotations.Nullable [] at) {
        smokeMouse = at;
    }

    private static net.minecraft.class_2561 viewText(EditorSettings.ViewChoice choice) {
        return telretra.compat.text.Texts.translatable(switch (choice) {
            case TEXT -> VIEW_TEXT_KEY;
            case BLOCKS -> VIEW_BLOCKS_KEY;
            case SPLIT -> VIEW_SPLIT_KEY;
        });
    }

    /// Steps the view through text, blocks and split.
    private void cycleView() {
        viewChanged(switch (view) {
            case TEXT -> EditorSettings.ViewChoice.BLOCKS;
            case BLOCKS -> EditorSettings.ViewChoice.SPLIT;
            case SPLIT -> EditorSettings.ViewChoice.TEXT;
        });
    }

    /// Applies a user view choice — from the keyboard cycle or the cycling button — persists it, and keeps
    /// the region coherent with what is shown.
    private void viewChanged(EditorSettings.ViewChoice next) {
        // An explicit choice ends any session override from show-in-C and is persisted.
        sessionView = null;
        applySettings(settings.withView(next));
        viewShown();
    }

    /// Housekeeping after a view switch: cancels any block gesture, updates the view button, moves focus
    /// out of a hidden region and announces the view.
    private void viewShown() {
        var shown = blocks;
        if (shown != null) {
            shown.cancel();
        }
        var cycler = viewButton;
        if (cycler != null) {
            cycler.setValue(view);
        }
        // Focus left in a region that is no longer drawn moves to whichever region is shown.
        if ((region == Region.CODE && !codeShown())
                || ((region == Region.BLOCKS || region == Region.PALETTE) && !blocksShown())) {
            setRegion(home());
        }
        announcer.say(telretra.editor.model.Announcer.Priority.INFO, net.minecraft.class_5244.method_32700(
                telretra.compat.text.Texts.translatable(VIEW_KEY), viewText(view)));
    }

    /// Zooms the block view by {@code step} notches and announces the zoom.
    private void zoom(int step) {
        var shown = blocksView();
        shown.layout().zoomBy(step);
        announcer.say(telretra.editor.model.Announcer.Priority.INFO,
                telretra.compat.text.Texts.translatable("ui.telretra.editor.blocks.zoom", shown.layout().zoom()));
    }

    /// Fits the palette to the selection and focuses it.
    private void openFit(BlocksView shown) {
        shown.fitPalette();
        focusRegion(Region.PALETTE);
    }

    /// Opens the codex sheet for the selected block's library call, when it has one.
    private void help(BlocksView shown) {
        shown.selection().first().flatMap(shown.document()::resolve)
                .flatMap(block -> block.field(telretra.lang.blocks.FieldRole.NAME))
                .flatMap(name -> telretra.lang.edit.LibraryIndexes.standard().find(name.text()))
                .ifPresent(function -> actions.openCodexSheet(function.docKey()));
    }

    /// Shows the selected block in the text, widening the view for this session when the text is hidden.
    private void showInC(BlocksView shown) {
        syncCaret(shown);
        if (!codeShown()) {
            // Split for this session; text only when even split does not fit.
            sessionView = EditorSettings.ViewChoice.SPLIT;
            view = EditorSettings.ViewChoice.SPLIT;
            if (!codeShown()) {
                sessionView = EditorSettings.ViewChoice.TEXT;
                view = EditorSettings.ViewChoice.TEXT;
            }
            viewShown();
        }
        focusRegion(home());
    }

    /// Toggles the fold of the selected top-level block.
    private void fold(BlocksView shown) {
        shown.selection().first().ifPresent(at -> {
            // The first step is the enclosing top-level item, so folding from a nested selection
            // folds its top-level block.
            var item = at.steps().get(0);
            if (shown.layout().isFoldable(item)) {
                shown.layout().toggleFold(item);
            }
        });
    }

    /// Copies the selection's text.
    private void copyBlocks(BlocksView shown) {
        var copied = shown.selection().copyText();
        if (!copied.isEmpty()) {
            telretra.compat.mc.Mc.setClipboard(field_22787, copied);
        }
    }

    /// Pastes the clipboard through the same text import the code view uses.
    ///
    /// @return the paste edit, or empty with the refusal already spoken
    private java.util.Optional<telretra.lang.blocks.BlockEdit> pasteBlocks(BlocksView shown) {
        var imported = TextImport.normalise(telretra.compat.mc.Mc.clipboard(field_22787));
        if (imported instanceof TextImport.Text text) {
            return shown.selection().paste(text);
        }
        refusal(java.util.Optional.of((TextImport.Refused) imported));
        return java.util.Optional.empty();
    }

    /// The blocks region's keyboard: navigation, editing, history, fold.
    private boolean blocksKeyPressed(KeyInput event) {
        var shown = blocksView();
        var key = event.key();
        var field = shown.field();
        if (field != null) {
            return fieldKeyPressed(shown, field, event);
        }
        if (!shown.menu().isEmpty()) {
            return menuKeyPressed(shown, key);
        }
        var control = event.hasControlDown();
        // Ctrl+Space fits the palette.
        if (control && key == KeyDecoder.KEY_SPACE) {
            openFit(shown);
            return true;
        }
        if (control && (key == KeyDecoder.KEY_ENTER || key == KeyDecoder.KEY_KP_ENTER)) {
            help(shown);
            return true;
        }
        if (KeyDecoder.isDefinition(key, event.modifiers())) {
            showInC(shown);
            return true;
        }
        // Tab and Shift+Tab pass through.
        var decoded = KeyDecoder.decode(key, event.modifiers());
        // Leaving Tab and Shift+Tab unhandled lets the screen move focus between widgets.
        if (decoded.isEmpty() || decoded.get() == KeyCommand.TAB || decoded.get() == KeyCommand.UNINDENT) {
            return false;
        }
        var command = decoded.get();
        // Escape closes the editor only when no block is selected.
        if (command == KeyCommand.ESCAPE && shown.selection().first().isEmpty()) {
            method_25419();
            return true;
        }
        var before = shown.focus();
        java.util.Optional<telretra.lang.blocks.BlockEdit> edit = java.util.Optional.empty();
        switch (command) {
            case COPY -> copyBlocks(shown);
            case CUT -> {
                copyBlocks(shown);
                edit = shown.selection().delete();
            }
            case PASTE -> edit = pasteBlocks(shown);
            case FIND -> openPrompt(Prompt.FIND);
            case REPLACE -> openPrompt(Prompt.REPLACE);
            case ENTER -> {
                if (shown.selection().slot().isPresent()) {
                    openFit(shown);
                } else if (shown.editSelection()) {
                    sayEditing(shown);
                }
            }
            case COMPLETE -> openFit(shown);
            case UNDO, REDO -> {
                // Undo and redo act on the text and the view is re-projected, so the two views
                // share one history.
                model().apply(command, false);
                reproject(shown);
            }
            case COMMENT -> edit = shown.edit(BlocksView.Action.COMMENT);
            case FOLD -> fold(shown);
            default -> edit = shown.key(command, event.hasShiftDown());
        }
        if (edit.isPresent()) {
            applyBlock(shown, edit.get());
        } else if (!shown.focus().equals(before)) {
            sayBlock(shown);
            syncCaret(shown);
            shown.selection().first().ifPresent(shown.layout()::reveal);
        }
        return true;
    }

    /// Keys while a block field is edited: escape cancels, enter commits, the rest edits the field.
    private boolean fieldKeyPressed(BlocksView shown, FieldEditor editing, KeyInput event) {
        var key = event.key();
        if (key == KeyDecoder.KEY_ESCAPE) {
            shown.closeField(false);
            sayBlock(shown);
        } else if (key == KeyDecoder.KEY_ENTER || key == KeyDecoder.KEY_KP_ENTER) {
            commitField(shown);
        } else {
            var choice = editing.choice();
            KeyDecoder.decode(key, event.modifiers()).ifPresent(editing::key);
            // Choice is compared before and after the key, so only a key that changed the dropdown
            // choice is announced.
            if (editing.choice() != choice) {
                BlockNarration.choice(announcer, telretra.compat.text.Texts::translatable, editing.text());
            }
        }
        return true;
    }

    /// Announces the field being edited.
    private void sayEditing(BlocksView shown) {
        var editing = shown.field();
        if (editing != null) {
            BlockNarration.editing(announcer, telretra.compat.text.Texts::translatable, editing.text());
        }
    }

    /// Commits the open field, or reports that it went stale.
    ///
    /// @param shown the open blocks view
    private void commitField(BlocksView shown) {
        var result = shown.closeField(true);
        if (result.stale()) {
            status("ui.telretra.editor.blocks.field_stale", STATUS_TICKS);
        } else {
            result.edit().ifPresent(edit -> applyBlock(shown, edit));
        }
    }

    /// Keys while a block context menu is open: arrows move, enter runs the action, escape dismisses.
    private boolean menuKeyPressed(BlocksView shown, int key) {
        switch (key) {
            case KeyDecoder.KEY_ESCAPE -> shown.closeMenu(false);
            case KeyDecoder.KEY_UP -> shown.moveMenu(-1);
            case KeyDecoder.KEY_DOWN -> shown.moveMenu(1);
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> runMenu(shown, shown.closeMenu(true));
            default -> {
            }
        }
        return true;
    }

    /// Runs a chosen menu action: help, breakpoint and show-in-C directly, the rest as block edits.
    private void runMenu(BlocksView shown, java.util.Optional<BlocksView.Action> chosen) {
        chosen.ifPresent(action -> {
            switch (action) {
                case HELP -> help(shown);
                case BREAKPOINT -> debugChord("breakpoint");
                case SHOW_C -> showInC(shown);
                default -> shown.edit(action).ifPresent(edit -> applyBlock(shown, edit));
            }
        });
    }

    /// Palette column keys: arrows walk rows and open or close categories, enter inserts or toggles a
    /// category, escape unfits the palette or returns to the blocks.
    private boolean paletteColumnKeyPressed(KeyInput event) {
        var shown = blocksView();
        var row = shown.rows().get(shown.row());
        switch (event.key()) {
            case KeyDecoder.KEY_ESCAPE -> {
                if (shown.fitting()) {
                    shown.unfit();
                } else {
                    focusRegion(Region.BLOCKS);
                    return true;
                }
            }
            case KeyDecoder.KEY_ENTER, KeyDecoder.KEY_KP_ENTER -> {
                var entry = row.entry();
                if (entry != null) {
                    shown.insertion(entry).ifPresent(edit -> applyBlock(shown, edit));
                    return true;
                }
                var code = row.code();
                if (code != null) {
                    applyBlock(shown, shown.insertion(code));
                    return true;
                }
                // A category header toggles.
                if (row.locked() == 0) {
                    shown.toggleCategory(shown.row());
                }
            }
            case KeyDecoder.KEY_RIGHT -> shown.setCategoryOpen(shown.row(), true);
            case KeyDecoder.KEY_LEFT -> shown.setCategoryOpen(shown.row(), false);
            case KeyDecoder.KEY_UP -> shown.moveRow(-1);
            case KeyDecoder.KEY_DOWN -> shown.moveRow(1);
            default -> {
                // Undo and redo work here too.
                var history = KeyDecoder.history(event.key(), event.modifiers());
                if (history.isPresent()) {
                    model().apply(history.get(), false);
                    reproject(shown);
                    return true;
                }
                return false;
            }
        }
        sayRow(shown);
        return true;
    }

    /// A press in the block area: an open field or menu takes it first, then the palette column, the
    /// scroll bar and the program view.
    private boolean blocksClicked(MouseInput event) {
        var shown = blocksView();
        var x = (int) event.x();
        var y = (int) event.y();
        // An open field: a click on a dropdown row picks it, and any click commits the field.
        var editing = shown.field();
        if (editing != null) {
            var choice = BlocksPanel.dropdownRowAt(shown, this::textWidth, x - blocksLeft(), y - textTop());
            if (choice >= 0) {
                editing.choose(choice);
                BlockNarration.choice(announcer, telretra.compat.text.Texts::translatable, editing.text());
            }
            commitField(shown);
            // A commit that leaves a field open, for example a rejected value, keeps the click
            // from reaching the blocks.
            if (shown.field() != null) {
                return true;
            }
            // A click that picked a dropdown row is used up by the commit and does not also press
            // a block.
            if (choice >= 0) {
                return true;
            }
        }
        // An open context menu: a click picks a row or closes it.
        if (!shown.menu().isEmpty()) {
            var row = BlocksPanel.menuRowAt(shown, x - blocksLeft(), y - textTop());
            // A click outside the rows still selects row 0 before closing, and closeMenu(false)
            // then runs nothing.
            shown.selectMenu(Math.max(0, row));
            runMenu(shown, shown.closeMenu(row >= 0));
            return true;
        }
        // The column boundary is blocksLeft() - 1; followPointer and blocksWheel use the same
        // value.
        if (x < blocksLeft() - 1) {
            if (region != Region.PALETTE) {
                focusRegion(Region.PALETTE);
            }
            var visible = BlocksPanel.paletteRows(textBottom() - textTop());
            var row = BlocksPanel.paletteRowAt(shown, y - textTop(), visible);
            if (row >= 0) {
                shown.selectRow(row);
                var picked = shown.rows().get(row);
                var entry = picked.entry();
                var code = picked.code();
                if (entry != null) {
                    // The press starts a drag; the drop inserts.
                    shown.dragFromPalette(entry);
                } else if (code != null) {
                    applyBlock(shown, shown.insertion(code));
                } else if (picked.locked() == 0) {
                    shown.toggleCategory(row);
                }
                sayRow(shown);
            }
            return true;
        }
        if (region != Region.BLOCKS) {
            focusRegion(Region.BLOCKS);
        }
        if (onScrollBar(shown, x, y)) {
            scrollBarDrag = true;
            scrollBarTo(shown, x);
            return true;
        }
        var px = x - blocksLeft();
        var py = y - textTop();
        // Speak only when the press moved the selection.
        var before = shown.focus();
        // The Alt flag is passed on to the press.
        shown.press(px, py, (event.modifiers() & KeyDecoder.MOD_ALT) != 0);
        // A right click opens the context menu.
        if (event.button() == 1) {
            shown.openMenu(px, py);
        }
        if (!shown.focus().equals(before)) {
            sayBlock(shown);
            syncCaret(shown);
        }
        return true;
    }

    /// Whether the press lands on the program view's horizontal scroll bar.
    private boolean onScrollBar(BlocksView shown, int x, int y) {
        var layout = shown.layout();
        // The bar exists only when the zoomed content is wider than the view. Zoom is in percent,
        // so content 800 at zoom 50 is 400 pixels wide.
        return layout.contentWidth() * layout.zoom() / 100 > blocksRight() - blocksLeft()
                && y >= textBottom() - SCROLL_BAR && x >= blocksLeft() && x < blocksRight();
    }

    /// Scrolls the program view so the pressed point of the bar becomes the centre.
    private void scrollBarTo(BlocksView shown, int x) {
        var layout = shown.layout();
        var panel = Math.max(1, blocksRight() - blocksLeft());
        var centre = (x - blocksLeft()) * layout.contentWidth() / panel;
        // Converts the panel width to content units before halving. Example: panel 400 at zoom 200
        // spans 200 content units, so the view starts 100 before the centre.
        layout.scrollTo(centre - panel * 100 / layout.zoom() / 2, layout.scrollY());
    }

    /// Split-only divider hit test; other views have no divider.
    private boolean onBorder(double x, double y) {
        return shownView() == EditorSettings.ViewChoice.SPLIT
                && y >= textTop() && y < textBottom() && SplitLayout.onBorder((int) x, blocksRight());
    }

    /// A press on the divider starts dragging it; a double press resets the split and saves at once.
    private void pressBorder() {
        var now = System.currentTimeMillis();
        if (SplitLayout.doubleClick(borderPressedAt, now)) {
            borderPressedAt = -1;
            // A double press resets the split to the default and saves at once, with no drag in
            // progress.
            applySettings(settings.withSplit(EditorSettings.DEFAULTS.splitPermille()));
        } else {
            borderPressedAt = now;
            // A single press starts the drag from the saved position. The drag is saved once, on
            // release.
            splitDrag = settings.splitPermille();
        }
    }

    @Override
    protected boolean mouseReleased(MouseInput input) {
        // The divider drag is saved once, on release.
        if (splitDrag >= 0) {
            // Cleared before applySettings, so splitPermille() reads the new saved value rather
            // than the finished drag.
            var dragged = splitDrag;
            splitDrag = -1;
            applySettings(settings.withSplit(dragged));
            return true;
        }
        var shown = blocks;
        if (shown == null) {
            return false;
        }
        if (scrollBarDrag) {
            scrollBarDrag = false;
            return true;
        }
        if (!input.isLeft()) {
            // A release of any other button cancels the block gesture.
            shown.cancel();
            return false;
        }
        var fitting = shown.fitting();
        var editing = shown.field() != null;
        followPointer(shown, input);
        var drop = shown.release();
        drop.ifPresent(edit -> applyBlock(shown, edit));
        // A release that fitted the palette moves focus onto it.
        if (!fitting && shown.fitting()) {
            focusRegion(Region.PALETTE);
        }
        // A release that opened a field announces it.
        if (!editing && shown.field() != null) {
            sayEditing(shown);
        }
        return drop.isPresent();
    }

    @Override
    protected boolean mouseDragged(MouseInput input, double dx, double dy) {
        if (splitDrag >= 0) {
            splitDrag = SplitLayout.permilleAt(blocksLeft(), textRight(), (int) input.x());
            return true;
        }
        var shown = blocks;
        if (shown == null || !input.isLeft()) {
            return false;
        }
        if (scrollBarDrag) {
            scrollBarTo(shown, (int) input.x());
            return true;
        }
        followPointer(shown, input);
        return shown.dragging() != null;
    }

    /// Passes the pointer position and the zone under it to the block view's gesture.
    private void followPointer(BlocksView shown, MouseInput input) {
        var zone = BlocksView.Zone.OUTSIDE;
        if (blocksShown() && input.y() >= textTop() && input.y() < textBottom()) {
            if (input.x() >= MARGIN && input.x() < blocksLeft() - 1) {
                zone = BlocksView.Zone.PALETTE;
            } else if (input.x() >= blocksLeft() - 1 && input.x() < blocksRight()) {
                zone = BlocksView.Zone.BLOCKS;
            }
        }
        shown.drag((int) input.x() - blocksLeft(), (int) input.y() - textTop(), zone);
    }

    /// Block-view wheel: rows in the palette column, both axes over the program.
    private boolean blocksWheel(double x, double horizontal, double vertical) {
        var shown = blocksView();
        // Three rows per notch, using only the sign, as the code view's wheel does.
        var direction = (int) Math.signum(vertical);
        if (x < blocksLeft() - 1) {
            shown.wheelRows(-direction * 3, BlocksPanel.paletteRows(textBottom() - textTop()));
        } else {
            var layout = shown.layout();
            layout.scrollTo(layout.scrollX() - (int) Math.signum(horizontal) * 3 * lineHeight(),
                    layout.scrollY() - direction * 3 * lineHeight());
        }
        return true;
    }

    /// Returns the shown text with the configured font choice applied.
    private net.minecraft.class_2561 styled(String text) {
        return telretra.compat.text.Texts.literal(text).method_10862(textStyle);
    }

    /// The rendered width of a plain string in the effective font.
    private int textWidth(String text) {
        return field_22793.method_27525(styled(text));
    }

    /// Clips text to a rendered width in the effective font.
    private String clip(String text, int width) {
        return field_22793.method_1714(styled(text), width).getString();
    }

    /// Draws text in the selected font.
    private void drawText(telretra.compat.canvas.Canvas canvas, String text, int x, int y, int color) {
        canvas.text(field_22793, styled(text).method_30937(), x, y, color, false);
    }

    /// One logical text line of the code view: glyph height plus spacing.
    private int lineHeight() {
        return field_22793.field_2003 + 2;
    }

    /// One on-screen text row at the chosen font scale.
    int scaledLineHeight() {
        // Never below 1, so the row counts that divide by it cannot divide by zero.
        return Math.max(1, Math.round(lineHeight() * settings.fontScale()));
    }

    /// How many rows fit the code view.
    private int visibleLines() {
        // At least one row, even when the band is shorter than a line.
        return Math.max(1, (textBottom() - textTop()) / scaledLineHeight());
    }

    /// The content band's top edge, below the tab row.
    int textTop() {
        return TOP + TAB_HEIGHT;
    }

    /// The report pane's left edge; the source view narrows to meet it while the pane is open.
    private int boxLeft() {
        return field_22789 - MARGIN - BlackBoxPanel.width(field_22789);
    }

    /// The content band's right edge — full width, or the pane's left edge while the report is open.
    int textRight() {
        return blackBoxOpen() ? boxLeft() - 2 : field_22789 - MARGIN;
    }

    /// The debugger tint of a source row — the stop line outranks the watched loop.
    private int boxFill(int line) {
        return stopOn(line) ? translucent(Theme.Role.NOTE)
                : loopOn(line) ? translucent(Theme.Role.WARNING) : 0;
    }

    /// Whether the suspended frame stops on this row of the open file.
    private boolean stopOn(int line) {
        var shown = box;
        return shown != null && boxShown && line == shown.line() - 1 && shown.file().equals(path());
    }

    /// Whether the watched loop spans this row of the open file.
    private boolean loopOn(int line) {
        var shown = box;
        if (shown == null || !boxShown) {
            return false;
        }
        var loop = shown.box().loop();
        return line >= loop.from() - 1 && line <= loop.to() - 1 && shown.loopFile().equals(path());
    }

    /// A role colour at quarter opacity, so tinted rows keep their syntax colours readable.
    private int translucent(Theme.Role role) {
        // The alpha byte 0x40 is 64 of 255, about a quarter of full opacity, while the colour's
        // RGB is kept.
        return (theme.color(role) & 0x00FFFFFF) | 0x40000000;
    }

    /// Whether a breakpoint of the open file sits on this row.
    private boolean breakpointOn(int line) {
        var shown = box;
        if (shown == null) {
            return false;
        }
        var sources = shown.box().sources();
        for (var breakpoint : shown.box().breakpoints()) {
            if (breakpoint.line() == line + 1 && breakpoint.sourceId() < sources.size()
                    && sources.get(breakpoint.sourceId()).equals(path())) {
                return true;
            }
        }
        return false;
    }

    /// The diagnostic selected by the caret for the details panel.
    private java.util.Optional<telretra.common.terminal.Marker> selectedMarker() {
        return DiagnosticPanel.select(model().diagnostics(), model().caret().line());
    }

    /// How many panel rows this frame shows: 0 when closed or without a selected diagnostic, otherwise the
    /// message's rows up to the cap and the room left, sized for the scaled glyph height.
    private int panelRows() {
        if (!settings.panelOpen()) {
            return 0;
        }
        var row = Math.max(1, (int) Math.ceil(field_22793.field_2003 * settings.fontScale()));
        var kept = blocksShown() ? BLOCKS_MIN_HEIGHT : 2 * scaledLineHeight();
        // kept reserves room for the view above the panel: the block view's minimum height, or two
        // text rows. room is at least 1.
        var room = Math.max(1, (field_22790 - bottomBar() - textTop() - kept - 4) / row);
        return selectedMarker().map(marker -> Math.min(Math.min(PANEL_ROWS, room), panelRows(marker).size()))
                .orElse(0);
    }

    /// The panel's wrapped rows for a marker.
    private List<String> panelRows(telretra.common.terminal.Marker marker) {
        var innerWidth = panelInnerWidth();
        return DiagnosticPanel.rows(DiagnosticPanel.lines(marker),
                line -> field_22793.method_27527().method_27495(styled(line), innerWidth, net.minecraft.class_2583.field_24360)
                        .stream().map(net.minecraft.class_5348::getString).toList());
    }

    /// The panel text's wrapping width in unscaled pixels.
    private int panelInnerWidth() {
        // Divided by the scale because the panel draws under a scale transform, so the wrap width
        // must be in unscaled pixels.
        return Math.max(1, (int) ((field_22789 - MARGIN * 2 - 4) / settings.fontScale()));
    }

    /// The details panel's height in pixels, zero while closed or empty.
    private int panelHeight() {
        var rows = panelRows();
        return rows == 0 ? 0 : Math.round(rows * field_22793.field_2003 * settings.fontScale()) + 4;
    }

    /// The bottom edge of the code view: above the panel, the console, and the button bar.
    int textBottom() {
        return field_22790 - bottomBar() - panelHeight();
    }

    /// The console input box's top edge.
    private int inputTop() {
        // The input box sits one glyph row plus 5 pixels below the top of the toolbar band, so the
        // console strip sits above it regardless of the toolbar rows.
        return field_22790 - toolbarBar() + field_22793.field_2003 + 5;
    }

    /// The console output strip's top edge.
    private int consoleTop() {
        return inputTop() - consoleHeight();
    }

    /// The gutter width: the widest line number, marker and fold space, and padding.
    private int gutterWidth() {
        // Math.max(99, ...) reserves two-digit width even for short files, so the gutter does not
        // jump when line 10 appears.
        return textWidth(Integer.toString(Math.max(99, model().buffer().lineCount()))) + 4 + 6
                + FOLD_COLUMN;
    }

    /// The document line shown on a visible row, or -1.
    private int lineAtRow(int row) {
        var rows = model().visibleLines();
        return row >= 0 && row < rows.size() ? rows.get(row) : -1;
    }

    /// The document line under a screen y coordinate, or -1.
    private int lineAt(double mouseY) {
        if (mouseY < textTop() || mouseY >= textBottom()) {
            return -1;
        }
        // The scale is undone before dividing by the unscaled line height, matching how draw lays
        // out rows under canvas.scale.
        return lineAtRow(firstLine + (int) ((mouseY - textTop()) / settings.fontScale()) / lineHeight());
    }

    /// The visible row showing {@code line}; 0 when the line is folded away.
    int rowOf(int line) {
        // binarySearch returns a negative insertion point for a line hidden inside a fold; the
        // clamp turns that into row 0 instead of a negative index.
        return Math.max(0, java.util.Collections.binarySearch(model().visibleLines(), line));
    }

    /// The text origin x, after the gutter and its padding.
    private int textLeft() {
        return gutterWidth() + 4;
    }

    /// Clamps a scroll offset into the visible rows' range.
    private int clampFirstLine(int row) {
        // With no visible rows, size() - 1 is -1 and the outer max brings it back to 0; in every
        // other case the result lies in [0, size - 1].
        return Math.max(0, Math.min(row, model().visibleLines().size() - 1));
    }

    /// Scrolls the window just enough to bring the caret line into view.
    private void scrollToCaret() {
        var row = rowOf(model().caret().line());
        if (row < firstLine) {
            firstLine = row;
        } else if (row >= firstLine + visibleLines()) {
            firstLine = row - visibleLines() + 1;
        }
        firstLine = clampFirstLine(firstLine);
    }

    @Override
    protected void draw(telretra.compat.canvas.Canvas canvas, int mouseX, int mouseY, float partialTick) {
        var buffer = model().buffer();
        var text = buffer.text();
        // Catches changes made outside the key handlers, such as a tab switch or a file arriving,
        // before anything is drawn from stale highlighting.
        if (!text.equals(highlightedText)) {
            edited(text);
        }
        var scale = settings.fontScale();
        var textLeft = textLeft();
        var lineHeight = lineHeight();
        var textTop = textTop();
        var textBottom = textBottom();
        var textRight = textRight();
        var codeLeft = codeLeft();
        if (codeShown()) {
            canvas.fill(codeLeft, textTop, textRight, textBottom, theme.color(Theme.Role.BACKGROUND));
            canvas.fill(codeLeft, textTop, codeLeft + Math.round(gutterWidth() * scale),
                    textBottom, theme.color(Theme.Role.GUTTER));
        }
        // An overlong title hides rather than collide with the settings row.
        var title = telretra.compat.text.Texts.translatable(TITLE_KEY, path());
        var cyclers = blocksEnabled ? 3 : 2;
        if (field_22793.method_27525(title)
                <= field_22789 - MARGIN * 2 - cyclers * (SETTING_WIDTH + 4) - DYSLEXIC_WIDTH - 4) {
            canvas.text(field_22793, title.method_30937(), MARGIN, MARGIN,
                    theme.color(Theme.Role.TEXT), true);
        }
        if (prompt != Prompt.NONE) {
            canvas.text(field_22793, promptLabel().method_30937(), MARGIN,
                    TOP + 3, theme.color(Theme.Role.TEXT), false);
        }
        if (region == Region.CODE && prompt == Prompt.NONE) {
            canvas.outline(codeLeft, textTop, textRight - codeLeft, textBottom - textTop,
                    theme.color(Theme.Role.FOCUS));
        }
        var selection = model().selection();
        var caretOffset = model().caretOffset();
        var partner = model().matchingBracket();
        var partnerOrigin = -1;
        if (partner.isPresent()) {
            // The bracket at the caret wins over the one before it.
            partnerOrigin = caretOffset < text.length() && BRACKETS.indexOf(text.charAt(caretOffset)) >= 0
                    ? caretOffset : caretOffset - 1;
        }
        canvas.clip(codeLeft + 1, textTop + 1, textRight - 1, textBottom - 1);
        canvas.push();
        canvas.translate(codeLeft, textTop);
        canvas.scale(scale, scale);
        // A mouse move restarts the hover delay.
        if (mouseX != hoverX || mouseY != hoverY) {
            hoverX = mouseX;
            hoverY = mouseY;
            hoverTicks = 0;
            hoverText = null;
        }
        // Rows are document lines minus the folded ones.
        var rows = model().visibleLines();
        // With the text hidden no rows are drawn, but the layout values above are still computed.
        var last = codeShown() ? Math.min(rows.size(), firstLine + visibleLines()) : firstLine;
        for (var row = firstLine; row < last; row++) {
            var line = rows.get(row);
            var y = (row - firstLine) * lineHeight + 1;
            var fill = boxFill(line);
            if (fill != 0) {
                // Stretch the tint to the pane's right edge in scaled units.
                var right = (int) ((textRight - codeLeft) / scale);
                canvas.fill(textLeft, y - 1, right, y + lineHeight - 1, fill);
            }
            drawGutter(canvas, line, y);
            var lineStart = buffer.lineStart(line);
            var lineEnd = buffer.lineEnd(line);
            var lineText = buffer.line(line);
            if (selection.isPresent()) {
                var from = Math.max(selection.get().start(), lineStart);
                var to = Math.min(selection.get().end(), lineEnd);
                // from == to with the selection spanning past both ends marks an empty line inside
                // the selection. It still gets a thin highlight.
                if (from < to
                        || (from == to && selection.get().start() < lineStart
                        && selection.get().end() > lineEnd)) {
                    var x0 = textLeft + textWidth(lineText.substring(0, from - lineStart));
                    var x1 = textLeft + textWidth(lineText.substring(0, to - lineStart));
                    // Empty selected lines still show at least two pixels.
                    canvas.fill(x0, y - 1, Math.max(x1, x0 + 2), y + lineHeight - 1,
                            theme.color(Theme.Role.SELECTION));
                }
            }
            if (partner.isPresent()) {
                highlightChar(canvas, lineText, lineStart, lineEnd, partner.getAsInt(), textLeft, y);
                highlightChar(canvas, lineText, lineStart, lineEnd, partnerOrigin, textLeft, y);
            }
            drawLine(canvas, line, lineText, lineStart, lineEnd, textLeft, y);
            if (model().folds().isFolded(line)) {
                // A marker after the folded line's text.
                drawText(canvas, " ... }", textLeft + textWidth(lineText), y,
                        theme.color(Highlighter.Style.COMMENT));
            }
            drawUnderlines(canvas, line, lineText, textLeft, y);
            for (var column : model().caretColumns(line)) {
                var x = textLeft + textWidth(lineText.substring(0, column));
                canvas.fill(x, y - 1, x + 1, y + lineHeight - 1, theme.color(Theme.Role.CARET));
            }
        }
        canvas.pop();
        canvas.unclip();
        var shown = box;
        if (shown != null && boxShown) {
            BlackBoxPanel.draw(canvas, field_22793, theme, textStyle, scale, shown, heldReport != null,
                    region == Region.BOX || region == Region.VARIABLES,
                    region == Region.VARIABLES ? variable : -1, boxLeft(), textTop,
                    field_22789 - MARGIN, textBottom);
        }
        if (blocksShown()) {
            var mouse = smokeMouse;
            drawBlocksArea(canvas, mouse != null ? mouse[0] : mouseX, mouse != null ? mouse[1] : mouseY);
        }
        drawPanel(canvas);
        drawStatus(canvas);
        drawConsole(canvas);
        drawInput(canvas);
        if (sheetOpen) {
            drawSheet(canvas);
        }
        if (codeShown()) {
            drawCompletion(canvas);
            drawSignature(canvas);
        }
        if (palette != null) {
            drawPalette(canvas, mouseX, mouseY);
        } else if (!lockedTooltip(canvas, mouseX, mouseY) && hoverText != null) {
            canvas.tooltip(field_22793, java.util.List.of(hoverText.method_30937()), mouseX, mouseY);
        }
        hardwareTooltip(canvas, mouseX, mouseY);
        super.draw(canvas, mouseX, mouseY, partialTick);
    }

    /// Draws the Functions palette overlay with its filter, rows and hint.
    private void drawPalette(telretra.compat.canvas.Canvas canvas, int mouseX, int mouseY) {
        var rows = palette;
        if (rows == null) {
            return;
        }
        var top = textTop();
        var bottom = sheetBottom();
        var lineHeight = lineHeight();
        var right = field_22789 - MARGIN;
        var room = right - MARGIN * 2;
        canvas.fill(MARGIN, top, right, bottom, theme.color(Theme.Role.PANEL));
        canvas.outline(MARGIN, top, right - MARGIN, bottom - top, theme.color(Theme.Role.FOCUS));
        var title = telretra.compat.text.Texts.translatable(PALETTE_TITLE_KEY);
        canvas.text(field_22793, title.method_30937(), MARGIN + 4, top + 4, theme.color(Theme.Role.TEXT), false);
        // The filter rides the header, after the title.
        var filterX = MARGIN + 4 + field_22793.method_27525(title) + MARGIN;
        if (filterX < right - 4) {
            canvas.text(field_22793, field_22793.method_27523(telretra.compat.text.Texts
                    .translatable(PALETTE_FILTER_KEY, paletteFilter).getString(), right - 4 - filterX),
                    filterX, top + 4, theme.color(Theme.Role.LINK), false);
        }
        var first = paletteFirst();
        var last = Math.min(rows.size(), first + paletteRoom());
        var hovered = paletteRowAt(mouseX, mouseY);
        for (var i = first; i < last; i++) {
            var row = rows.get(i);
            var y = top + 4 + lineHeight * (1 + i - first);
            if (row.snippet().isEmpty()) {
                // A section heading: no row to highlight or insert.
                canvas.text(field_22793, field_22793.method_27523(row.label(), room), MARGIN + 4, y,
                        theme.color(Theme.Role.STATUS), false);
                continue;
            }
            if (i == paletteRow) {
                canvas.fill(MARGIN + 2, y - 1, right - 2, y + lineHeight - 1,
                        theme.color(Theme.Role.POPUP_SELECTED));
            }
            var label = field_22793.method_27523(row.label(), room);
            canvas.text(field_22793, label, MARGIN + 4, y, theme.color(Theme.Role.TEXT), false);
            var x = MARGIN + 4 + field_22793.method_1727(label) + MARGIN;
            if (!row.summary().isEmpty() && x < right - 4) {
                canvas.text(field_22793, field_22793.method_27523(row.summary(), right - 4 - x),
                        x, y, theme.color(i == paletteRow ? Theme.Role.TEXT : Theme.Role.COMMENT), false);
            }
            if (i == hovered) {
                // The full label and summary, wrapped.
                var whole = telretra.compat.text.Texts.literal(row.label());
                if (!row.summary().isEmpty()) {
                    whole.method_27693("\n").method_27693(row.summary());
                }
                canvas.tooltip(field_22793, field_22793.method_1728(whole, Math.max(120, field_22789 / 2)),
                        mouseX, mouseY);
            }
        }
        canvas.text(field_22793, telretra.compat.text.Texts.translatable(PALETTE_HINT_KEY).method_30937(), MARGIN + 4,
                bottom - lineHeight, theme.color(Theme.Role.STATUS), false);
    }

    /// How many palette rows fit between header and hint — one formula for paging, clicks, and drawing.
    private int paletteRoom() {
        // Subtracting 2 leaves the title row and the hint row free. paletteRowAt, drawPalette and
        // paletteFirst all depend on this count, so changing it in one place desynchronises clicks
        // from drawing.
        return Math.max(1, (sheetBottom() - textTop() - 4) / lineHeight() - 2);
    }

    /// The first visible palette row: the remembered offset, clamped so the highlight stays visible.
    private int paletteFirst() {
        // Keeps the highlight inside the page. For example, with paletteRow 12 and room 8 the
        // first row is clamped into [5, 12]. With paletteRow -1 both bounds are 0.
        return Numbers.clamp(paletteTop, Math.max(0, paletteRow - paletteRoom() + 1), Math.max(0, paletteRow));
    }

    /// Maps a mouse position to the displayed palette row it covers.
    ///
    /// @param mouseX mouse x coordinate
    /// @param mouseY mouse y coordinate
    /// @return absolute row index, or -1 outside the rows or when the palette is closed
    private int paletteRowAt(double mouseX, double mouseY) {
        var rows = palette;
        // Row 0 begins one line below the header, which matches the drawing offset of top + 4 +
        // lineHeight, less the one-pixel highlight overhang.
        var offset = (int) Math.floor(mouseY) - (textTop() + 3 + lineHeight());
        if (rows == null || mouseX < MARGIN || mouseX >= field_22789 - MARGIN || offset < 0) {
            return -1;
        }
        var index = paletteFirst() + offset / lineHeight();
        // A row below the visible page, or past the end of the list, maps to -1 so that a click
        // there inserts nothing.
        return offset / lineHeight() < paletteRoom() && index < rows.size() ? index : -1;
    }

    /// The shortcut sheet over the editor: numbered pages of chord and effect rows.
    private void drawSheet(telretra.compat.canvas.Canvas canvas) {
        var pages = sheetPages();
        // Clamped to the last page because the page count can shrink between frames when the
        // window is resized.
        var page = Math.min(sheetPage, pages.size() - 1);
        var top = textTop();
        var bottom = sheetBottom();
        var lineHeight = lineHeight();
        canvas.fill(MARGIN, top, field_22789 - MARGIN, bottom, theme.color(Theme.Role.PANEL));
        canvas.text(field_22793, telretra.compat.text.Texts.translatable(SHEET_TITLE_KEY,
                page + 1, pages.size()).method_30937(), MARGIN + 4, top + 4,
                theme.color(Theme.Role.TEXT), false);
        var y = top + 4 + lineHeight;
        var effectX = MARGIN + 4 + SHEET_CHORD_WIDTH;
        for (var row : pages.get(page)) {
            canvas.text(field_22793, telretra.compat.text.Texts.literal(row.chord()).method_30937(),
                    MARGIN + 4, y, theme.color(Theme.Role.STATUS), false);
            for (var line : sheetEffect(row)) {
                canvas.text(field_22793, line, effectX, y, theme.color(Theme.Role.TEXT), false);
                y += lineHeight;
            }
        }
        canvas.text(field_22793, telretra.compat.text.Texts.translatable(SHEET_LAYOUT_KEY).method_30937(),
                MARGIN + 4, bottom - lineHeight, theme.color(Theme.Role.STATUS), false);
    }

    /// The sheet's pages: shortcut rows fill each page, and a row whose wrapped effect does not fit starts
    /// the next one.
    private java.util.List<java.util.List<KeyDecoder.Shortcut>> sheetPages() {
        var room = Math.max(1, (sheetBottom() - textTop() - 4) / lineHeight() - 2);
        var pages = new java.util.ArrayList<java.util.List<KeyDecoder.Shortcut>>();
        var page = new java.util.ArrayList<KeyDecoder.Shortcut>();
        var used = 0;
        for (var row : KeyDecoder.sheet(blocksEnabled)) {
            var lines = sheetEffect(row).size();
            // A new page starts only when the current one is non-empty, so a single row taller
            // than the room still gets a page of its own instead of looping.
            if (!page.isEmpty() && used + lines > room) {
                pages.add(page);
                page = new java.util.ArrayList<>();
                used = 0;
            }
            page.add(row);
            used += lines;
        }
        pages.add(page);
        return pages;
    }

    /// A sheet row's effect, wrapped to the column beside the chord.
    private java.util.List<net.minecraft.class_5481> sheetEffect(KeyDecoder.Shortcut row) {
        return field_22793.method_1728(styled(telretra.compat.text.Texts
                .translatable(row.messageKey()).getString()),
                field_22789 - MARGIN * 2 - 8 - SHEET_CHORD_WIDTH);
    }

    /// The overlays' bottom edge: the bottom of the console input box. The sheet and the palette share it.
    private int sheetBottom() {
        return inputTop() + INPUT_HEIGHT;
    }

    /// Highlights one bracket character with the selection colour when it lies on this line.
    ///
    /// @param canvas  GUI canvas
    /// @param line    line text
    /// @param lineStart line start offset
    /// @param lineEnd line end offset
    /// @param offset  buffer offset of the bracket character
    /// @param textLeft left text x coordinate
    /// @param y       y coordinate
    private void highlightChar(telretra.compat.canvas.Canvas canvas, String line, int lineStart,
            int lineEnd, int offset, int textLeft, int y) {
        // lineEnd is exclusive, so a bracket offset at the line's end belongs to no character
        // here.
        if (offset < lineStart || offset >= lineEnd) {
            return;
        }
        var x0 = textLeft + textWidth(line.substring(0, offset - lineStart));
        var x1 = textLeft + textWidth(line.substring(0, offset - lineStart + 1));
        canvas.fill(x0, y - 1, Math.max(x1, x0 + 2), y + lineHeight() - 1,
                theme.color(Theme.Role.SELECTION));
    }

    /// Draws the gutter: the worst diagnostic's glyph or a debugger mark, the fold mark, and the
    /// right-aligned line number.
    ///
    /// @param canvas  GUI canvas
    /// @param line    document line
    /// @param y       y coordinate
    private void drawGutter(telretra.compat.canvas.Canvas canvas, int line, int y) {
        // An error outranks other markers on the same line.
        var markers = model().diagnosticsOnLine(line);
        if (!markers.isEmpty()) {
            // The first error wins. Without one, the line's first marker is shown.
            var worst = markers.stream().filter(telretra.common.terminal.Marker::error).findFirst()
                    .orElse(markers.get(0));
            canvas.text(field_22793, glyphOf(worst), 2, y, severityColor(worst), false);
        } else if (stopOn(line)) {
            canvas.text(field_22793, "\u25b6", 2, y, theme.color(Theme.Role.NOTE),
                    false);
        } else if (loopOn(line)) {
            canvas.text(field_22793, "\u21bb", 2, y,
                    theme.color(Theme.Role.WARNING), false);
        } else if (breakpointOn(line)) {
            canvas.text(field_22793, "\u25cf", 2, y,
                    theme.color(Theme.Role.ERROR), false);
        }
        if (model().folds().isFoldable(line)) {
            // The click half of folding lives in mouseClicked; this is its picture.
            var glyph = model().folds().isFolded(line) ? "+" : "-";
            drawText(canvas, glyph, FOLD_X, y, theme.color(Theme.Role.LINE_NUMBER));
        }
        var number = Integer.toString(line + 1);
        var numberX = gutterWidth() - 4 - textWidth(number);
        drawText(canvas, number, numberX, y, theme.color(Theme.Role.LINE_NUMBER));
    }

    /// A text glyph for the marker's severity, so it does not rest on colour alone.
    private static String glyphOf(telretra.common.terminal.Marker marker) {
        // Non-error codes starting with "W" are warnings. Everything else shows as a note.
        return marker.error() ? "x" : marker.code().startsWith("W") ? "!" : "i";
    }

    /// Resolves the marker's severity color; warnings are recognized by code prefix.
    ///
    /// @param marker diagnostic marker
    /// @return the theme colour for the severity
    private int severityColor(telretra.common.terminal.Marker marker) {
        return theme.color(marker.error() ? Theme.Role.ERROR
                : marker.code().startsWith("W") ? Theme.Role.WARNING : Theme.Role.NOTE);
    }

    /// Draws the line text by styled spans, and any remainder past the last span as an identifier.
    ///
    /// @param canvas     GUI canvas
    /// @param line       document line
    /// @param lineText   line text
    /// @param lineStart  line start offset
    /// @param lineEnd    line end offset
    /// @param textLeft   left text x coordinate
    /// @param y          y coordinate
    private void drawLine(telretra.compat.canvas.Canvas canvas, int line, String lineText,
            int lineStart, int lineEnd, int textLeft, int y) {
        var x = textLeft;
        var cursor = lineStart;
        for (var span : model().spansOnLine(line)) {
            var from = Math.max(span.start(), lineStart);
            var to = Math.min(span.end(), lineEnd);
            // Any gap between spans is skipped by advancing x, so unstyled characters between
            // spans are not drawn.
            if (from > cursor) {
                x += textWidth(lineText.substring(cursor - lineStart, from - lineStart));
            }
            var piece = lineText.substring(from - lineStart, to - lineStart);
            drawText(canvas, piece, x, y, theme.color(span.style()));
            x += textWidth(piece);
            cursor = to;
        }
        // Only the tail after the last span is drawn, in identifier colour.
        if (cursor < lineEnd) {
            drawText(canvas, lineText.substring(cursor - lineStart), x, y,
                    theme.color(Highlighter.Style.IDENTIFIER));
        }
    }

    /// Underlines each diagnostic's range on the line, with a minimum width.
    ///
    /// @param canvas     GUI canvas
    /// @param line       document line
    /// @param lineText   line text
    /// @param textLeft   left text x coordinate
    /// @param y          y coordinate
    private void drawUnderlines(telretra.compat.canvas.Canvas canvas, int line, String lineText,
            int textLeft, int y) {
        for (var marker : model().diagnosticsOnLine(line)) {
            // Column and end are clamped to the line length, so a marker that outlives an edit
            // still draws within the text.
            var column = Math.min(marker.column(), lineText.length());
            var end = Math.min(column + marker.length(), lineText.length());
            var x0 = textLeft + textWidth(lineText.substring(0, column));
            // The minimum width ensures an empty-range error is still visible.
            var x1 = Math.max(x0 + UNDERLINE_MIN, x0 + textWidth(lineText.substring(column, end)));
            var underlineY = y + field_22793.field_2003 - 1;
            canvas.fill(x0, underlineY, x1, underlineY + 1, severityColor(marker));
        }
    }

    /// Draws the selected diagnostic in the details panel, with the codex row underlined as a link.
    private void drawPanel(telretra.compat.canvas.Canvas canvas) {
        var rows = panelRows();
        var selected = selectedMarker();
        if (rows == 0 || selected.isEmpty()) {
            return;
        }
        var marker = selected.get();
        var top = textBottom();
        var bottom = top + panelHeight();
        canvas.fill(MARGIN, top, field_22789 - MARGIN, bottom, theme.color(Theme.Role.PANEL));
        if (region == Region.PANEL) {
            canvas.outline(MARGIN, top, field_22789 - MARGIN * 2, bottom - top,
                    theme.color(Theme.Role.FOCUS));
        }
        var scale = settings.fontScale();
        var lines = panelRows(marker);
        var codex = DiagnosticPanel.codexLine(lines, codexLabel());
        var innerWidth = panelInnerWidth();
        canvas.clip(MARGIN + 1, top + 1, field_22789 - MARGIN - 1, bottom - 1);
        canvas.push();
        canvas.translate(MARGIN + 2, top + 2);
        canvas.scale(scale, scale);
        for (var row = 0; row < rows; row++) {
            var line = clip(lines.get(row), innerWidth);
            var y = row * field_22793.field_2003;
            var color = row == 0 ? severityColor(marker)
                    : row == codex ? theme.color(Theme.Role.LINK) : theme.color(Theme.Role.TEXT);
            drawText(canvas, line, 0, y, color);
            if (row == codex) {
                canvas.fill(0, y + field_22793.field_2003 - 1, textWidth(line), y + field_22793.field_2003,
                        color);
            }
        }
        canvas.pop();
        canvas.unclip();
    }

    /// Draws the status line: caret position, then a timed status, a locked word, the selected diagnostic,
    /// a missing miner, or the miner state at the right edge.
    ///
    /// @param canvas GUI canvas
    private void drawStatus(telretra.compat.canvas.Canvas canvas) {
        var y = field_22790 - bottomBar() + 3;
        // Reset each frame; only a drawn state text enables the hardware tooltip.
        stateLeft = Integer.MAX_VALUE;
        var status = (model().isDirty() ? "* " : "") + model().caret();
        var x = MARGIN + field_22793.method_1727(status) + MARGIN;
        var room = field_22789 - MARGIN - x;
        var timed = statusText;
        // A status too long for the line wraps upward over its own backing.
        if (timed != null && field_22793.method_27525(timed) > room) {
            // The wrapped status grows upward from the status row, and the other status parts are
            // not drawn under it.
            var lines = field_22793.method_1728(timed, field_22789 - MARGIN * 2);
            var top = y - (lines.size() - 1) * field_22793.field_2003;
            canvas.fill(MARGIN, top - 2, field_22789 - MARGIN,
                    y + field_22793.field_2003, theme.color(Theme.Role.PANEL));
            for (var lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
                canvas.text(field_22793, lines.get(lineIndex), MARGIN, top + lineIndex * field_22793.field_2003,
                        theme.color(Theme.Role.TEXT), false);
            }
            return;
        }
        canvas.text(field_22793, status, MARGIN, y, theme.color(Theme.Role.STATUS), false);
        if (timed != null) {
            canvas.text(field_22793, timed.method_30937(), x, y, theme.color(Theme.Role.TEXT), false);
            return;
        }
        // A locked word at the caret outranks diagnostics and the miner state.
        var locked = lockedAt(model().caretOffset());
        if (locked.isPresent()) {
            var tooltip = telretra.compat.text.Texts.translatable(locked.get().key(), locked.get().argument());
            canvas.text(field_22793, field_22793.method_1714(tooltip, room).getString(), x, y,
                    theme.color(Theme.Role.LOCKED), false);
            return;
        }
        var selected = selectedMarker();
        if (selected.isPresent()) {
            var message = field_22793.method_27523(DiagnosticPanel.lines(selected.get()).get(0), room);
            canvas.text(field_22793, message, x, y, severityColor(selected.get()), false);
        } else if (!link.present()) {
            var tooltip = telretra.compat.text.Texts.translatable(NO_MINER_KEY);
            canvas.text(field_22793, field_22793.method_1714(tooltip, room).getString(), x, y,
                    theme.color(Theme.Role.LOCKED), false);
        } else {
            var visual = link.state().get();
            var state = visual == VisualState.THROTTLED
                    ? telretra.compat.text.Texts.translatable(GAUGE_KEY, link.gauge().getAsInt())
                    : telretra.compat.text.Texts.translatable(STATE_KEY_PREFIX + visual.name().toLowerCase(java.util.Locale.ROOT));
            var text = field_22793.method_1714(state, room).getString();
            var stateX = field_22789 - MARGIN - field_22793.method_1727(text);
            canvas.text(field_22793, text, stateX, y, theme.color(Theme.Role.STATUS), false);
            stateLeft = stateX;
            stateTop = y;
            // The idle hint shows only when it fits before the state.
            var idle = telretra.compat.text.Texts.translatable(IDLE_HINT_KEY);
            if (field_22793.method_27525(idle) <= stateX - MARGIN - x) {
                canvas.text(field_22793, idle.method_30937(), x, y,
                        theme.color(Theme.Role.LINE_NUMBER), false);
            }
        }
    }

    /// The unlock record of a locked word at an offset, if any — shared by the status line and the tooltip.
    private java.util.Optional<telretra.editor.model.LockedWords.Unlock> lockedAt(int offset) {
        var line = model().buffer().positionAt(offset).line();
        for (var span : model().spansOnLine(line)) {
            if (span.style() == Highlighter.Style.LOCKED && span.start() <= offset && offset < span.end()) {
                // highlightedText is the text the spans were computed from, so span offsets index
                // into it safely even before the next edit is analysed.
                return model().locked().unlockOf(highlightedText.substring(span.start(), span.end()));
            }
        }
        return java.util.Optional.empty();
    }

    /// The unlock hint as a tooltip for a locked word under the pointer.
    ///
    /// @return whether a tooltip was drawn
    private boolean lockedTooltip(telretra.compat.canvas.Canvas canvas, int mouseX, int mouseY) {
        var at = positionAt(mouseX, mouseY);
        if (at == null) {
            return false;
        }
        var offset = model().buffer().lineStart(at.line()) + at.column();
        var unlock = lockedAt(offset);
        unlock.ifPresent(u -> canvas.tooltip(field_22793,
                java.util.List.of(telretra.compat.text.Texts.translatable(u.key(), u.argument()).method_30937()),
                mouseX, mouseY));
        return unlock.isPresent();
    }

    /// The hardware tooltip over the miner state text in the status line.
    private void hardwareTooltip(telretra.compat.canvas.Canvas canvas, int mouseX, int mouseY) {
        if (!sheetOpen && palette == null && mouseX >= stateLeft && mouseX < field_22789 - MARGIN
                && mouseY >= stateTop && mouseY < stateTop + field_22793.field_2003) {
            canvas.tooltip(field_22793,
                    hardwareLines(link.hardware().getAsInt()).stream().map(net.minecraft.class_2561::method_30937).toList(),
                    mouseX, mouseY);
        }
    }

    /// The hardware tooltip lines, one per upgrade kind; empty when nothing is packed.
    static java.util.List<net.minecraft.class_2561> hardwareLines(int packed) {
        // A packed value of 0 means no upgrades and gives an empty tooltip. Otherwise every
        // upgrade kind is listed with the tier decoded from the value.
        if (packed == 0) {
            return java.util.List.of();
        }
        var lines = new java.util.ArrayList<net.minecraft.class_2561>();
        for (var kind : Upgrade.values()) {
            var tier = kind.tier(packed);
            lines.add(telretra.compat.text.Texts.translatable(
                    HARDWARE_KEY_PREFIX + kind.name().toLowerCase(java.util.Locale.ROOT),
                    tier, kind.line(tier)));
        }
        return lines;
    }

    /// Maps a mouse position to the editor text position it addresses.
    ///
    /// @param mouseX mouse x coordinate
    /// @param mouseY mouse y coordinate
    /// @return the line and column under the coordinate, or null when outside the text area
    private @org.jspecify.annotations.Nullable TextPosition positionAt(int mouseX, int mouseY) {
        if (!codeShown() || mouseX < codeLeft() || mouseX >= textRight()) {
            return null;
        }
        var line = lineAt(mouseY);
        // Same inversion as the click handlers: undo the text scale.
        var localX = (int) ((mouseX - codeLeft()) / settings.fontScale()) - textLeft();
        if (line < 0 || localX < 0) {
            return null;
        }
        var lineText = model().buffer().line(line);
        var column = clip(lineText, localX).length();
        // A position on or past the end of the line is treated as empty space, so hovering
        // trailing blank space shows nothing.
        return column < lineText.length() ? new TextPosition(line, column) : null;
    }

    /// The hover text for the rested mouse position.
    ///
    /// @return the hover tooltip, or null when nothing is hovered
    private net.minecraft.@org.jspecify.annotations.Nullable class_2561 hoverText() {
        var at = positionAt(hoverX, hoverY);
        if (at == null) {
            return null;
        }
        return model().hover(at).map(this::hoverLines).orElse(null);
    }

    /// Renders a hover answer as tooltip text — the declaration, then the documentation summary when the
    /// symbol has one.
    private net.minecraft.class_2561 hoverLines(telretra.lang.edit.Hover hover) {
        String head;
        if (hover instanceof telretra.lang.edit.Hover.SymbolHover symbol) {
            head = symbol.header() == null
                    ? symbol.declaration() : symbol.declaration() + "  <" + symbol.header() + ">";
        } else if (hover instanceof telretra.lang.edit.Hover.MemberHover member) {
            head = member.record() + " { " + member.declaration() + " }";
        } else if (hover instanceof telretra.lang.edit.Hover.MacroHover macro) {
            head = macro.defineLine();
        } else if (hover instanceof telretra.lang.edit.Hover.TagHover tag) {
            head = tag.kind().name().toLowerCase(java.util.Locale.ROOT) + " " + tag.name();
        } else {
            // The Hover kinds listed above are the only ones handled, and any other kind fails
            // loudly.
            throw new IllegalStateException(hover.getClass().getName());
        }
        var text = telretra.compat.text.Texts.literal(head);
        if (hover instanceof telretra.lang.edit.Hover.SymbolHover symbol) {
            // The summary sits on its own muted second line.
            symbol.documentation().flatMap(key -> model().documentation(key, locale.code()))
                    .ifPresent(summary -> text.method_27693("\n").method_10852(
                            telretra.compat.text.Texts.literal(summary).method_27694(
                                    style -> style.method_36139(theme.color(Theme.Role.COMMENT)))));
        }
        return text;
    }

    /// Draws the signature help above the caret, or below it when there is no room above; when the caret
    /// is in a call without a known signature, says so.
    ///
    /// @param canvas GUI canvas
    private void drawSignature(telretra.compat.canvas.Canvas canvas) {
        var help = model().signature();
        java.util.Optional<String> summary = java.util.Optional.empty();
        net.minecraft.class_2561 line;
        if (help.isPresent()) {
            // Per-span styling: substring lookup breaks when two parameters are spelled alike.
            var signature = telretra.compat.text.Texts.empty();
            for (var span : SignatureText.spans(help.get())) {
                signature.method_10852(telretra.compat.text.Texts.literal(span.text())
                        .method_27694(style -> style.method_36139(theme.color(Theme.Role.TEXT))
                                .method_10982(span.active())
                                .method_30938(span.active())));
            }
            line = signature;
            summary = help.get().signature().documentation()
                    .flatMap(key -> model().documentation(key, locale.code()));
        } else if (model().signatureMissing()) {
            line = messages().literal(NO_SIGNATURE_KEY, Map.of())
                    .method_27694(style -> style.method_36139(theme.color(Theme.Role.LOCKED)));
        } else {
            return;
        }
        var caret = model().caret();
        var scale = settings.fontScale();
        var lineHeight = lineHeight();
        // One row, or two when documentation gives a summary line.
        var rows = summary.isPresent() ? 2 : 1;
        var popupWidth = Math.max(field_22793.method_27525(line),
                summary.map(field_22793::method_1727).orElse(0)) + 4;
        var caretX = textLeft() + textWidth(model().buffer().line(caret.line()).substring(0, caret.column()));
        // Keep the popup on screen, starting at the caret.
        var x = Math.max(codeLeft(), Math.min(field_22789 - MARGIN - popupWidth,
                codeLeft() + Math.round(caretX * scale)));
        var caretTop = textTop() + Math.round((rowOf(caret.line()) - firstLine) * lineHeight * scale);
        var y = caretTop - rows * lineHeight;
        // The popup flips below the caret row when it would rise above the code band.
        if (y < textTop()) {
            y = caretTop + Math.round(lineHeight * scale);
        }
        canvas.fill(x, y, x + popupWidth, y + rows * lineHeight, theme.color(Theme.Role.POPUP));
        canvas.text(field_22793, line.method_30937(), x + 2, y + 1, theme.color(Theme.Role.TEXT), false);
        if (summary.isPresent()) {
            canvas.text(field_22793, summary.get(), x + 2, y + 1 + lineHeight, theme.color(Theme.Role.COMMENT), false);
        }
    }

    /// The console strip: title and the visible output lines, with the line being read outlined.
    private void drawConsole(telretra.compat.canvas.Canvas canvas) {
        if (!consoleShown) {
            return;
        }
        var top = consoleTop();
        var bottom = top + consoleHeight();
        canvas.fill(MARGIN, top, field_22789 - MARGIN, bottom, theme.color(Theme.Role.PANEL));
        if (region == Region.CONSOLE) {
            canvas.outline(MARGIN, top, field_22789 - MARGIN * 2, bottom - top,
                    theme.color(Theme.Role.FOCUS));
        }
        var y = top + 2;
        canvas.text(field_22793, telretra.compat.text.Texts.translatable(CONSOLE_TITLE_KEY).method_30937(), MARGIN + 2, y,
                theme.color(Theme.Role.STATUS), false);
        var room = field_22789 - MARGIN * 2 - 4;
        var console = telretra.editor.model.ConsolePanel.shared();
        var visible = console.visible(consoleRows());
        // Maps the console's reading index to a row in the visible slice. The newest line is last,
        // so reading 0 at scroll 0 is the bottom row.
        var read = visible.size() - 1 - (console.reading() - console.scroll());
        for (var row = 0; row < visible.size(); row++) {
            var line = visible.get(row);
            y += field_22793.field_2003;
            if (region == Region.CONSOLE && row == read) {
                canvas.outline(MARGIN + 1, y - 1, room + 2, field_22793.field_2003,
                        theme.color(Theme.Role.FOCUS));
            }
            var text = line.kind() == telretra.editor.model.ConsolePanel.Kind.STDERR ? "!" + line.text() : line.text();
            var color = switch (line.kind()) {
                case STDOUT -> theme.color(Theme.Role.TEXT);
                case STDERR -> theme.color(Theme.Role.ERROR);
                case STDIN -> theme.color(Theme.Role.NOTE);
            };
            canvas.text(field_22793, field_22793.method_27523(text, room), MARGIN + 2, y, color, false);
        }
    }

    /// The console input box: the typed text with a caret, or a hint while empty and unfocused.
    private void drawInput(telretra.compat.canvas.Canvas canvas) {
        var y = inputTop();
        var enabled = telretra.editor.model.ConsolePanel.shared().inputEnabled();
        canvas.fill(MARGIN, y, field_22789 - MARGIN, y + INPUT_HEIGHT,
                theme.color(enabled ? Theme.Role.INPUT_BOX : Theme.Role.PANEL));
        if (input.focused()) {
            canvas.outline(MARGIN, y, field_22789 - MARGIN * 2, INPUT_HEIGHT,
                    theme.color(Theme.Role.FOCUS));
        }
        var text = input.text();
        if (text.isEmpty() && !input.focused()) {
            canvas.text(field_22793, telretra.compat.text.Texts.translatable(enabled ? CONSOLE_PROMPT_KEY : INPUT_KEY).method_30937(),
                    MARGIN + 3, y + 3, theme.color(enabled ? Theme.Role.LINE_NUMBER : Theme.Role.LOCKED), false);
            return;
        }
        canvas.text(field_22793, text, MARGIN + 3, y + 3, theme.color(Theme.Role.TEXT), false);
        if (input.focused()) {
            var x = MARGIN + 3 + field_22793.method_1727(text);
            canvas.fill(x, y + 2, x + 1, y + INPUT_HEIGHT - 2, theme.color(Theme.Role.CARET));
        }
    }

    /// A completion row's text: the label plus its detail, separated by two spaces.
    private static String itemLabel(telretra.lang.edit.CompletionItem item) {
        return item.label() + (item.detail().isEmpty() ? "" : "  " + item.detail());
    }

    /// Draws the completion list above or below the caret line depending on available space, with the
    /// selected item's documentation summary as a link row.
    ///
    /// @param canvas GUI canvas
    private void drawCompletion(telretra.compat.canvas.Canvas canvas) {
        // Recomputed every frame so a closed popup leaves no link behind.
        docLink = null;
        var completion = model().completion();
        if (completion.isEmpty()) {
            return;
        }
        var items = completion.get().list().items();
        var selected = completion.get().selected();
        // The summary describes the selected row.
        var summary = completion.get().selectedItem().documentation()
                .flatMap(key -> model().documentation(key, locale.code())).orElse(null);
        var scale = settings.fontScale();
        var lineHeight = lineHeight();
        var caret = model().caret();
        // Row geometry scales with the text.
        var caretRow = rowOf(caret.line()) - firstLine;
        var caretTop = textTop() + Math.round(caretRow * lineHeight * scale);
        var caretBottom = textTop() + Math.round((caretRow + 1) * lineHeight * scale);
        var summaryRows = summary == null ? 0 : 1;
        var below = textBottom() - caretBottom;
        var above = caretTop - textTop();
        // Open upward only when the popup does not fit below and there is more room above.
        var neededDown = (Math.min(POPUP_ROWS, items.size()) + summaryRows) * lineHeight * scale;
        // Opens upward only when the list does not fit below and there is strictly more room
        // above, so with equal room it opens downward.
        var up = neededDown > below && above > below;
        var room = up ? above : below;
        // Between 1 and POPUP_ROWS rows, after reserving one row for the summary.
        var visible = Math.max(1, Math.min(POPUP_ROWS,
                (int) (room / (lineHeight * scale)) - summaryRows));
        // A window over the items that keeps the selection inside it.
        var first = Math.max(0, Math.min(selected - visible / 2, items.size() - visible));
        var itemRows = Math.min(visible, items.size() - first);
        // Wide enough for the longest label, bounded by the screen.
        var popupWidth = POPUP_WIDTH;
        for (var item : items) {
            if (!item.isLockedSummary()) {
                popupWidth = Math.max(popupWidth, field_22793.method_1727(itemLabel(item)) + 4);
            }
        }
        // The popup width is capped in unscaled units, so after scaling it still fits between the
        // margins.
        popupWidth = Math.min(popupWidth, (int) ((field_22789 - MARGIN * 2) / scale));
        // The locked summary wraps; other rows are clipped to one line.
        var rendered = new java.util.ArrayList<java.util.List<net.minecraft.class_5481>>();
        var itemLines = 0;
        for (var row = 0; row < itemRows; row++) {
            var item = items.get(first + row);
            // A locked summary wraps to several lines, so rows are counted in rendered lines, not
            // items.
            rendered.add(item.isLockedSummary()
                    ? field_22793.method_1728(telretra.compat.text.Texts.literal(
                            messages().text(LOCKED_SUMMARY_KEY, Map.of("count", item.lockedCount()))), popupWidth - 4)
                    : java.util.List.of(
                    telretra.compat.text.Texts.literal(field_22793.method_27523(itemLabel(item), popupWidth - 4)).method_30937()));
            itemLines += rendered.get(row).size();
        }
        var rows = itemLines + summaryRows;
        var screenWidth = Math.round(popupWidth * scale);
        var screenHeight = Math.round(rows * lineHeight * scale);
        var caretX = textLeft() + textWidth(model().buffer().line(caret.line()).substring(0, caret.column()));
        var x = Math.max(codeLeft(), Math.min(field_22789 - MARGIN - screenWidth,
                codeLeft() + Math.round(caretX * scale)));
        var y = up ? Math.max(textTop(), caretTop - screenHeight) : caretBottom;
        canvas.push();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.fill(0, 0, popupWidth, rows * lineHeight, theme.color(Theme.Role.POPUP));
        if (summary != null) {
            var top = itemLines * lineHeight;
            // The link's hit box in screen space: left, top, bottom, right.
            docLink = new int[]{x, y + Math.round(top * scale),
                    y + Math.round((top + lineHeight) * scale), x + screenWidth};
            canvas.text(field_22793, field_22793.method_27523(summary, popupWidth - 4), 2, top + 1,
                    theme.color(Theme.Role.LINK), false);
        }
        var rowY = 0;
        for (var row = 0; row < itemRows; row++) {
            var label = rendered.get(row);
            if (first + row == selected) {
                canvas.fill(0, rowY, popupWidth, rowY + label.size() * lineHeight,
                        theme.color(Theme.Role.POPUP_SELECTED));
            }
            var color = items.get(first + row).isLockedSummary()
                    ? theme.color(Theme.Role.LINK) : theme.color(Theme.Role.TEXT);
            for (var line : label) {
                canvas.text(field_22793, line, 2, rowY + 1, color, false);
                rowY += lineHeight;
            }
        }
        canvas.pop();
    }
}
