package telretra.editor.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import telretra.common.terminal.FileOperations;

/// The open files of a terminal's project, one [EditorModel] per file, with the active tab, the
/// files changed on disk under unsaved edits, and the client-side refusals of file operations
public final class ProjectTabs {
    /// The prefix of a refusal's status key; the refusal's sentinel ends it
    static final String REFUSED_KEY = "ui.telretra.editor.file.refused.";
    /// A clean tab took the text changed on disk
    static final String CHANGED_KEY = "ui.telretra.editor.file.changed";
    /// A dirty tab kept its edits over the text changed on disk
    static final String CHANGED_KEPT_KEY = "ui.telretra.editor.file.changed_kept";
    /// A file was removed
    static final String REMOVED_KEY = "ui.telretra.editor.file.removed";

    private static final String MAIN = "main.c";

    /**
     * A sorted map, so paths() lists every file but main.c by name.
     */
    private final Map<String, EditorModel> models = new TreeMap<>();
    private final BiFunction<String, String, EditorModel> factory;
    /**
     * Paths whose tab shows the `!`; cleared only by a save or a delete.
     */
    private final Set<String> external = new HashSet<>();
    /**
     * Paths whose external change is not yet taken; takePendingExternal clears each one once, so
     * one change is handled once.
     */
    private final Set<String> pendingExternal = new HashSet<>();
    private String current;
    private Runnable onLockedSummary = () -> { };
    private Consumer<String> onDocLink = key -> { };

    /// @param path    the file shown first
    /// @param files   every file of the project, path to text
    /// @param factory makes a file's model from its path and text
    public ProjectTabs(final String path, final Map<String, String> files,
                       final BiFunction<String, String, EditorModel> factory) {
        this.factory = factory;
        // Every project file gets a tab. The requested path is then opened empty if the project
        // lacks it, so current() resolves from the start.
        files.forEach(this::open);
        if (!this.models.containsKey(path)) {
            this.open(path, "");
        }
        this.current = path;
    }

    /// @param onLockedSummary what accepting a locked summary does, in every file
    public void setOnLockedSummary(final Runnable onLockedSummary) {
        this.onLockedSummary = onLockedSummary;
        this.models.values().forEach(model -> model.setOnLockedSummary(onLockedSummary));
    }

    /// @param onDocLink what following a documentation link does, in every file
    public void setOnDocLink(final Consumer<String> onDocLink) {
        this.onDocLink = onDocLink;
        this.models.values().forEach(model -> model.setOnDocLink(onDocLink));
    }

    /// @return the active file's model
    public EditorModel current() {
        return this.models.get(this.current);
    }

    /// @return the active file's path
    public String currentPath() {
        return this.current;
    }

    /// @return the open paths, `main.c` first, the rest by name
    public List<String> paths() {
        final List<String> paths = new ArrayList<>(this.models.keySet());
        // remove is true only when main.c is open; only then does it move to the front.
        if (paths.remove(ProjectTabs.MAIN)) {
            paths.add(0, ProjectTabs.MAIN);
        }
        return paths;
    }

    /// @param path a path
    /// @return its model, when open
    public Optional<EditorModel> model(final String path) {
        return Optional.ofNullable(this.models.get(path));
    }

    /// @param path a path
    /// @return whether the tab changed: false for an unknown or already active one
    public boolean activate(final String path) {
        if (!this.models.containsKey(path) || path.equals(this.current)) {
            return false;
        }
        this.current = path;
        return true;
    }

    /// Activates the tab `step` places along, wrapping
    ///
    /// @param step how many tabs to move, negative backwards
    public void cycle(final int step) {
        final List<String> paths = this.paths();
        // Math.floorMod wraps both ways. With 3 tabs, at 0 and step -1, this gives (0 - 1) mod 3 =
        // 2, the last tab.
        final int at = paths.indexOf(this.current);
        this.activate(paths.get(Math.floorMod(at + step, paths.size())));
    }

    /// A file's text changed on the terminal
    ///
    /// @return the status key to show, formatted with the path
    public Optional<String> fileChanged(final String path, final String text) {
        final EditorModel model = this.models.get(path);
        // A file new to the terminal opens as a tab without a status line.
        if (model == null) {
            this.open(path, text);
            return Optional.empty();
        }
        // Identical text changes nothing, so no status is shown.
        if (model.text().equals(text)) {
            return Optional.empty();
        }
        // Unsaved edits win: the tab keeps its text and is flagged both for the `!` and for one
        // pending backup.
        if (model.isDirty()) {
            this.external.add(path);
            this.pendingExternal.add(path);
            return Optional.of(ProjectTabs.CHANGED_KEPT_KEY);
        }
        model.replaceAll(text);
        // The text now matches the terminal, so taking it must not leave the tab dirty.
        model.markSaved();
        return Optional.of(ProjectTabs.CHANGED_KEY);
    }

    /// A file was removed from the terminal
    ///
    /// @return the status key to show, formatted with the path
    public Optional<String> fileRemoved(final String path) {
        // An unknown path is ignored, and so is the only open file, so a tab always stays to show.
        if (!this.models.containsKey(path) || this.models.size() == 1) {
            return Optional.empty();
        }
        this.confirmDelete(path);
        return Optional.of(ProjectTabs.REMOVED_KEY);
    }

    /// @return whether the file changed on disk under unsaved edits (the tab's `!`)
    public boolean isExternal(final String path) {
        return this.external.contains(path);
    }

    /// Takes the flag of an external change not yet backed up
    ///
    /// @return whether there was one
    public boolean takePendingExternal(final String path) {
        return this.pendingExternal.remove(path);
    }

    /// @return the paths with unsaved edits
    public Iterable<String> dirtyPaths() {
        // Follows paths() order, so main.c comes first.
        return this.paths().stream().filter(path -> this.models.get(path).isDirty()).toList();
    }

    /// The file was saved
    public void markSaved(final String path) {
        this.model(path).ifPresent(EditorModel::markSaved);
        // Clears the `!` but not the pending flag, which only takePendingExternal takes.
        this.external.remove(path);
    }

    /// @return every open file's text, by path
    public Map<String, String> snapshot() {
        final Map<String, String> texts = new LinkedHashMap<>();
        this.models.forEach((path, model) -> texts.put(path, model.text()));
        return texts;
    }

    /// Why a file operation is refused here, with the rules the terminal applies
    ///
    /// @param op   the operation
    /// @param path the file
    /// @param to   the new name of a rename, else empty
    /// @return the status key, ending with the refusal's sentinel
    public Optional<String> refuse(final FileOp op, final String path, final String to) {
        final Set<String> files = this.models.keySet();
        // The same rules as the terminal, checked against the open paths; the sentinel returned is
        // appended to REFUSED_KEY.
        return (switch (op) {
            case CREATE -> FileOperations.refuseCreate(files, path);
            case RENAME -> FileOperations.refuseRename(files, path, to);
            case DELETE -> FileOperations.refuseDelete(files, path);
        }).map(sentinel -> ProjectTabs.REFUSED_KEY + sentinel);
    }

    /// Drops a deleted file's tab, showing `main.c` when it was active
    public void confirmDelete(final String path) {
        this.models.remove(path);
        // Both flags are dropped, so a file created again later under this path starts unflagged.
        this.external.remove(path);
        this.pendingExternal.remove(path);
        if (path.equals(this.current)) {
            // Without main.c, the first remaining path in paths() order becomes active.
            this.current = this.models.containsKey(ProjectTabs.MAIN) ? ProjectTabs.MAIN : this.paths().get(0);
        }
    }

    private void open(final String path, final String text) {
        final EditorModel model = this.factory.apply(path, text);
        // Callbacks set before this file opened still reach it.
        model.setOnLockedSummary(this.onLockedSummary);
        model.setOnDocLink(this.onDocLink);
        this.models.put(path, model);
    }
}
