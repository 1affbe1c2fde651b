package telretra.editor.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.Marker;
import telretra.common.terminal.TextImport;
import telretra.editor.blocks.BlockLayout;
import telretra.editor.blocks.BlockNarration;
import telretra.editor.blocks.Callee;
import telretra.editor.blocks.FieldEditor;
import telretra.editor.model.KeyCommand;
import telretra.editor.model.PaletteRow;
import telretra.lang.blocks.Block;
import telretra.lang.blocks.BlockChange;
import telretra.lang.blocks.BlockDocument;
import telretra.lang.blocks.BlockEdit;
import telretra.lang.blocks.FieldRole;
import telretra.lang.blocks.Palette;
import telretra.lang.blocks.PaletteCategory;
import telretra.lang.blocks.PaletteEntry;
import telretra.lang.blocks.Projector;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.source.LineMap;

/// The blocks view's state: the projected document, the selection, the palette column, the
/// context menu, the open field and the pointer gesture. Every gesture comes out as a
/// [BlockEdit] that the screen turns into one text change; the view never edits text itself.
public final class BlocksView {

    /// The context menu's actions
    public enum Action {
        /// Deletes the selection
        DELETE,
        /// Copies the selection below itself
        DUPLICATE,
        /// Comments the selection out, or back in
        COMMENT,
        /// Opens the codex sheet of the selected call
        HELP,
        /// Toggles a breakpoint on the selected block's line
        BREAKPOINT,
        /// Shows the selected block in the text
        SHOW_C
    }

    /// Where the pointer is
    public enum Zone {
        /// Off the blocks area
        OUTSIDE,
        /// Over the palette column
        PALETTE,
        /// Over the program
        BLOCKS
    }

    /// A row of the palette column: a category heading, an entry, a library snippet, or the count
    /// of a category's locked entries
    ///
    /// @param category the category it belongs to
    /// @param header   whether it heads the category
    /// @param entry    the block it places, if an entry
    /// @param code     the library snippet it places, if one
    /// @param locked   for the locked row, how many entries the profile locks; else 0
    public record Row(PaletteCategory category, boolean header, @Nullable PaletteEntry entry, @Nullable PaletteRow code,
                      int locked) {
    }

    /// What closing a field gave
    ///
    /// @param stale whether the field changed in the text meanwhile, the edit dropped
    /// @param edit  the field's change, if it has one
    public record Result(boolean stale, Optional<BlockEdit> edit) {
    }

    /// What the keyboard is on: the selected blocks or a slot between them
    ///
    /// @param paths the selected blocks
    /// @param slot  the selected slot, or `null`
    public record Focus(List<Block.Path> paths, BlockEdit.@Nullable Slot slot) {
    }

    /// The selected blocks, siblings in text order, or a slot where a block can go
    public final class Selection implements BlockNarration.Selected {
        /**
         * Siblings in text order. At most one of `paths` and `slot` is set, since each select
         * clears the other.
         */
        private List<Block.Path> paths = List.of();
        private BlockEdit.@Nullable Slot slot;

        private Selection() {
        }

        @Override
        public BlockDocument document() {
            return BlocksView.this.document;
        }

        @Override
        public Optional<Block.Path> first() {
            return this.paths.isEmpty() ? Optional.empty() : Optional.of(this.paths.get(0));
        }

        @Override
        public int count() {
            return this.paths.size();
        }

        /// @return the selected blocks
        public List<Block.Path> paths() {
            return this.paths;
        }

        /// @return the selected slot
        public Optional<BlockEdit.Slot> slot() {
            return Optional.ofNullable(this.slot);
        }

        /// Selects the innermost block holding a caret offset
        public void followCaret(final BlockDocument in, final int offset) {
            // With no block at the offset, the selection becomes empty.
            this.select(in.pathAt(offset).map(List::of).orElse(List.of()));
        }

        /// @return the selected blocks' text, in text order
        public String copyText() {
            final StringBuilder text = new StringBuilder();
            for (final Block.Path path : this.paths) {
                // Paths that no longer resolve are skipped.
                BlocksView.this.document.resolve(path).ifPresent(block -> {
                    // Blocks are joined by single newlines, with none before the first.
                    if (!text.isEmpty()) {
                        text.append('\n');
                    }
                    text.append(BlocksView.this.document.text(), block.start(), block.end());
                });
            }
            return text.toString();
        }

        /// @return the pasted text as an insertion after the selection
        public Optional<BlockEdit> paste(final TextImport.Text text) {
            return BlocksView.this.target().map(at -> new BlockEdit.Insert(at, text.text()));
        }

        /// @return the deletion of the selected blocks
        public Optional<BlockEdit> delete() {
            return this.paths.isEmpty() ? Optional.empty() : Optional.of(new BlockEdit.Delete(this.paths));
        }

        private void select(final List<Block.Path> selected) {
            // Copied, so the caller's list can change without touching the selection.
            this.paths = List.copyOf(selected);
            this.slot = null;
        }

        private void select(final BlockEdit.Slot at) {
            this.paths = List.of();
            this.slot = at;
        }
    }

    /**
     * The order here is the menu's row order, which menuRow indexes.
     */
    private static final List<Action> MENU = List.of(Action.DELETE, Action.DUPLICATE, Action.COMMENT, Action.HELP,
        Action.BREAKPOINT, Action.SHOW_C);
    /// How far, in pixels, a press must move to become a drag
    private static final int DRAG_START = 4;

    private final Palette palette;
    private final LanguageProfile profile;
    private final Function<String, Optional<String>> pattern;
    private final Map<String, Callee> callees;
    private final Supplier<List<PaletteEntry>> live;
    private final Supplier<List<PaletteRow>> library;
    private final BlockLayout layout;
    private final Selection selection = new Selection();
    private BlockDocument document;
    private List<Marker> markers = List.of();
    private int stopLine = -1;
    private Set<Integer> breakpointLines = Set.of();
    private @Nullable PaletteCategory open;
    private int row;
    private int firstRow;
    private boolean fitting;
    private List<Action> menu = List.of();
    private int menuRow;
    private int menuX;
    private int menuY;
    private @Nullable FieldEditor field;
    private boolean pressing;
    private int pressX;
    private int pressY;
    private boolean pressedSelected;
    /**
     * Either a PaletteEntry or a List of Block.Path; release tells them apart by type.
     */
    private @Nullable Object dragging;
    private Zone zone = Zone.OUTSIDE;
    private int dragY;

    /// @param palette     the standard palette
    /// @param profile     the profile whose locked functions are shown locked
    /// @param document    the first projection
    /// @param pattern     a translation key's sentence pattern, if it has one
    /// @param callees     the library's callees
    /// @param live        the program's own names completion offers at the selection
    /// @param library     the snippets of the player's library
    /// @param textWidth   a text's width in pixels
    /// @param lineHeight  a row's text height
    public BlocksView(final Palette palette, final LanguageProfile profile, final BlockDocument document,
                      final Function<String, Optional<String>> pattern, final Map<String, Callee> callees,
                      final Supplier<List<PaletteEntry>> live, final Supplier<List<PaletteRow>> library,
                      final ToIntFunction<String> textWidth, final int lineHeight) {
        this.palette = palette;
        this.profile = profile;
        this.document = document;
        this.pattern = pattern;
        this.callees = callees;
        this.live = live;
        this.library = library;
        this.layout = new BlockLayout(textWidth, lineHeight, 400,
            (block, text) -> Callee.sentence(block, text, pattern, callees));
    }

    /// The words a palette entry shows: its pattern, its callee's name, or its C
    ///
    /// @return the label
    public static String label(final PaletteEntry entry, final Function<String, Optional<String>> pattern,
                               final Map<String, Callee> callees) {
        final Optional<String> said = pattern.apply(entry.key());
        if (said.isPresent()) {
            return said.get();
        }
        // The name before `(`, only when `(` is past the first character; otherwise no callee is
        // looked up.
        final int open = entry.code().indexOf('(');
        final Callee callee = open > 0 ? callees.get(entry.code().substring(0, open)) : null;
        if (callee != null) {
            return callee.name() + "(" + String.join(", ", callee.parameters()) + ")";
        }
        final String code = entry.code();
        final int newline = code.indexOf('\n');
        final String head = newline < 0 ? code : code.substring(0, newline);
        // The first line of the code, with a trailing `{` dropped: "while (x) {" shows as "while
        // (x)".
        return head.endsWith("{") ? head.substring(0, head.length() - 1).strip() : head;
    }

    //~ The document

    /// @return the projection shown
    public BlockDocument document() {
        return this.document;
    }

    /// Shows a new projection of the text, keeping the selection where it still resolves
    public void project(final BlockDocument projected) {
        this.document = projected;
        // Selected paths that no longer resolve are dropped. The field and menu close because they
        // point into the old projection.
        this.selection.select(this.selection.paths.stream()
            .filter(path -> projected.resolve(path).isPresent()).toList());
        this.field = null;
        this.menu = List.of();
    }

    /// A gesture's change went into the text: the view projects the changed text and selects the
    /// block the change left in focus
    public void applied(final BlockEdit edit, final BlockChange change) {
        // The changed text is projected afresh rather than the old projection being patched.
        final BlockDocument changed = Projector.project(this.document.path(), change.applyTo(this.document.text()),
            StandardHeaders::new);
        this.project(changed);
        if (edit instanceof BlockEdit.Delete) {
            // After a deletion, whatever block now holds the focus offset is selected.
            this.selection.select(changed.pathAt(change.focusStart()).map(List::of).orElse(List.of()));
        } else {
            final Optional<Block.Path> at = changed.pathAt(change.focusStart());
            // Otherwise the outermost block starting at the focus is selected, so an inserted `if`
            // is selected whole.
            this.selection.select(at.map(path -> this.outermostAt(changed, path, change.focusStart()))
                .map(List::of).orElse(List.of()));
        }
    }

    /// The outermost block on the path that starts at `offset`: an inserted `if` rather than its
    /// first statement
    private Block.Path outermostAt(final BlockDocument in, final Block.Path path, final int offset) {
        // The shortest prefix is tried first, so the outermost block starting at `offset` wins;
        // without one, the full path is kept.
        for (int depth = 1; depth <= path.steps().size(); depth++) {
            final Block.Path prefix = new Block.Path(path.steps().subList(0, depth));
            if (in.resolve(prefix).map(Block::start).orElse(-1) == offset) {
                return prefix;
            }
        }
        return path;
    }

    /// @return the library's callees
    public Map<String, Callee> callees() {
        return this.callees;
    }

    /// @return the layout of the blocks
    public BlockLayout layout() {
        return this.layout;
    }

    /// @return the diagnostic on the block's first line, if any
    public @Nullable Marker marker(final Block.Path path) {
        final Optional<Block> block = this.document.resolve(path);
        if (block.isEmpty()) {
            return null;
        }
        // The block's 0-based first line; the first marker on that line is taken.
        final int line = LineMap.of(this.document.text()).lineOf(block.get().start()) - 1;
        return this.markers.stream().filter(marker -> marker.line() == line).findFirst().orElse(null);
    }

    /// @return whether the block calls a function the profile locks
    public boolean locked(final Block.Path path) {
        // Only a CALL block with a NAME field can be locked; the second resolve finds the block
        // because the first one did.
        return this.document.resolve(path).flatMap(block -> block.field(FieldRole.NAME))
            .filter(name -> this.document.resolve(path).get().kind() == Block.Kind.CALL)
            .map(name -> !this.profile.allowsFunction(name.text())).orElse(false);
    }

    /// @param markers the file's diagnostics
    public void setMarkers(final List<Marker> markers) {
        this.markers = List.copyOf(markers);
    }

    /// @param stopLine0         the 0-based line the debugger stopped on, or -1
    /// @param breakpointLines0  the 0-based lines with breakpoints
    public void setDebugLines(final int stopLine0, final Set<Integer> breakpointLines0) {
        this.stopLine = stopLine0;
        this.breakpointLines = Set.copyOf(breakpointLines0);
    }

    /// @return the 0-based line the debugger stopped on, or -1
    int stopLine() {
        return this.stopLine;
    }

    /// @return the 0-based lines with breakpoints
    Set<Integer> breakpointLines() {
        return this.breakpointLines;
    }

    //~ Selection and keys

    /// @return the selection
    public Selection selection() {
        return this.selection;
    }

    /// @return what the keyboard is on, to tell whether a key moved it
    public Object focus() {
        // A new record each call, compared by value, so callers tell whether a key moved the focus
        // with equals.
        return new Focus(this.selection.paths, this.selection.slot);
    }

    /// Carries out a navigation or editing key
    ///
    /// @param command the key's command
    /// @param shift   whether shift extends the selection
    /// @return the edit the key stands for, if it edits
    public Optional<BlockEdit> key(final KeyCommand command, final boolean shift) {
        final List<BlockLayout.Placed> rows = this.heads();
        final Optional<Block.Path> first = this.selection.first();
        switch (command) {
            case UP, DOWN -> {
                final int step = command == KeyCommand.UP ? -1 : 1;
                // Shift extends only an existing selection, and only among its siblings.
                if (shift && first.isPresent()) {
                    this.extend(step);
                } else {
                    // Going up starts from the first selected block, going down from the last.
                    final int at = this.indexOf(rows, this.selection.paths.isEmpty() ? null
                        : this.selection.paths.get(step < 0 ? 0 : this.selection.paths.size() - 1));
                    // With nothing selected in the rows, Up lands on the last row and Down on the
                    // first; past either end nothing moves.
                    final int next = at < 0 ? (step < 0 ? rows.size() - 1 : 0) : at + step;
                    if (next >= 0 && next < rows.size()) {
                        this.selection.select(List.of(rows.get(next).path()));
                    }
                }
            }
            // A top-level block has no parent, so Left does nothing there.
            case LEFT -> first.flatMap(Block.Path::parent).ifPresent(parent -> this.selection.select(List.of(parent)));
            case RIGHT -> first.filter(path -> this.document.resolve(path).map(b -> !b.children().isEmpty()).orElse(false))
                .ifPresent(path -> this.selection.select(List.of(path.child(0))));
            case HOME -> {
                if (!rows.isEmpty()) {
                    this.selection.select(List.of(rows.get(0).path()));
                }
            }
            case END -> {
                if (!rows.isEmpty()) {
                    this.selection.select(List.of(rows.get(rows.size() - 1).path()));
                }
            }
            case ESCAPE -> this.selection.select(List.of());
            case SELECT_ALL -> {
                final List<Block.Path> all = new ArrayList<>();
                // Select all takes the top-level items only.
                for (int i = 0; i < this.document.items().size(); i++) {
                    all.add(Block.Path.of(i));
                }
                this.selection.select(all);
            }
            case DELETE, BACKSPACE -> {
                // Only the edit is returned; the selection changes once applied() runs.
                return this.selection.delete();
            }
            case DUPLICATE -> {
                return this.edit(Action.DUPLICATE);
            }
            case MOVE_UP, MOVE_DOWN -> {
                return this.move(command == KeyCommand.MOVE_UP ? -1 : 1);
            }
            default -> {
            }
        }
        return Optional.empty();
    }

    /// @return the edit a menu action stands for, if it edits
    public Optional<BlockEdit> edit(final Action action) {
        final List<Block.Path> paths = this.selection.paths;
        if (paths.isEmpty()) {
            return Optional.empty();
        }
        return switch (action) {
            case DELETE -> this.selection.delete();
            case COMMENT -> Optional.of(new BlockEdit.Comment(paths));
            case DUPLICATE -> {
                final Block.Path last = paths.get(paths.size() - 1);
                // The copy goes just after the last selected block, as one text joined by
                // newlines.
                yield Optional.of(new BlockEdit.Insert(this.after(last), this.selection.copyText()));
            }
            // These actions do not edit text; the caller carries them out.
            case HELP, BREAKPOINT, SHOW_C -> Optional.empty();
        };
    }

    /// Opens the field of the selected block
    ///
    /// @return whether a field opened
    public boolean editSelection() {
        final Optional<Block.Path> first = this.selection.first();
        if (first.isEmpty()) {
            return false;
        }
        final Block block = this.document.resolve(first.get()).orElse(null);
        if (block == null) {
            return false;
        }
        final Optional<Block.Field> editable = block.fields().stream()
            .filter(f -> f.role() != FieldRole.TYPE && f.role() != FieldRole.ARGUMENTS || block.kind() == Block.Kind.CALL
                && f.role() == FieldRole.ARGUMENTS)
            .findFirst();
        if (editable.isEmpty()) {
            return false;
        }
        // Only a call's NAME field gets choices: the profile's allowed callee names, sorted.
        final List<String> choices = block.kind() == Block.Kind.CALL && editable.get().role() == FieldRole.NAME
            ? this.callees.keySet().stream().filter(this.profile::allowsFunction).sorted().toList() : List.of();
        this.field = new FieldEditor(first.get(), editable.get().role(), editable.get().text(), choices);
        return true;
    }

    //~ Pointer

    /// @return whether a press is held
    public boolean pressing() {
        return this.pressing;
    }

    /// Drops the gesture in progress
    public void cancel() {
        this.pressing = false;
        this.dragging = null;
    }

    /// A press on the program view
    ///
    /// @param x   the press, in pixels from the view's left
    /// @param y   the press, in pixels from the view's top
    /// @param alt whether alt adds the block to the selection
    public void press(final int x, final int y, final boolean alt) {
        this.menu = List.of();
        final BlockLayout.Placed hit = this.layout.at(x, y);
        this.pressing = true;
        this.pressX = x;
        this.pressY = y;
        if (hit == null) {
            // A press on empty space clears the selection, and its release opens no field.
            this.pressedSelected = false;
            this.selection.select(List.of());
            return;
        }
        // True only when the hit block alone was already selected, so a click on it opens its
        // field on release.
        this.pressedSelected = this.selection.paths.equals(List.of(hit.path()));
        // Alt adds only a sibling not yet selected; sorting by index keeps text order.
        if (alt && !this.selection.paths.isEmpty()
            && this.selection.paths.get(0).parent().equals(hit.path().parent())
            && !this.selection.paths.contains(hit.path())) {
            final List<Block.Path> more = new ArrayList<>(this.selection.paths);
            more.add(hit.path());
            more.sort((a, b) -> Integer.compare(a.last(), b.last()));
            this.selection.select(more);
        } else {
            this.selection.select(List.of(hit.path()));
        }
    }

    /// Opens the context menu on the selected block
    public void openMenu(final int x, final int y) {
        this.pressing = false;
        if (this.selection.first().isPresent()) {
            this.menu = BlocksView.MENU;
            this.menuRow = 0;
            this.menuX = x;
            this.menuY = y;
        }
    }

    /// The pointer moved with the button held
    public void drag(final int x, final int y, final Zone over) {
        this.zone = over;
        this.dragY = y;
        // A drag starts once the pointer has moved at least 4 px, summed across and down (3 right
        // and 1 down is enough). It drags the selection as it was then.
        if (this.pressing && this.dragging == null && !this.selection.paths.isEmpty()
            && Math.abs(x - this.pressX) + Math.abs(y - this.pressY) >= BlocksView.DRAG_START) {
            this.dragging = List.copyOf(this.selection.paths);
        }
    }

    /// The button was released
    ///
    /// @return the drop's edit, if it makes one
    public Optional<BlockEdit> release() {
        final Object dropped = this.dragging;
        // A click is a press released without a drag; cancel clears the gesture before the outcome
        // is decided.
        final boolean clicked = this.pressing && dropped == null;
        this.cancel();
        if (clicked && this.pressedSelected) {
            this.editSelection();
            return Optional.empty();
        }
        if (dropped == null) {
            return Optional.empty();
        }
        if (dropped instanceof PaletteEntry entry) {
            // A palette entry goes in only when dropped on the program.
            return this.zone == Zone.BLOCKS ? this.dropSlot().map(at -> new BlockEdit.Insert(at, entry.code()))
                : Optional.empty();
        }
        @SuppressWarnings("unchecked") final List<Block.Path> paths = (List<Block.Path>) dropped;
        // Blocks dropped back on the palette are deleted.
        if (this.zone == Zone.PALETTE) {
            return Optional.of(new BlockEdit.Delete(paths));
        }
        // A drop into one of the dragged blocks themselves goes nowhere.
        return this.zone == Zone.BLOCKS ? this.dropSlot().filter(at -> paths.stream().noneMatch(path ->
                at.parent().steps().size() >= path.steps().size()
                    && at.parent().steps().subList(0, path.steps().size()).equals(path.steps())))
            .map(at -> new BlockEdit.Move(paths, at)) : Optional.empty();
    }

    /// @return what is being dragged: a palette entry or the dragged blocks, or `null`
    public @Nullable Object dragging() {
        return this.dragging;
    }

    /// Starts dragging a palette entry
    public void dragFromPalette(final PaletteEntry entry) {
        this.pressing = true;
        this.dragging = entry;
    }

    /// @return the slot a drop at the pointer goes into
    private Optional<BlockEdit.Slot> dropSlot() {
        final BlockLayout.Placed above = this.layout.nearest(this.dragY);
        // With no block near the pointer, the drop goes first at the top level.
        if (above == null) {
            return Optional.of(BlockEdit.Slot.top(0));
        }
        return Optional.of(this.after(above.path()));
    }

    //~ Field

    /// @return the open field
    public @Nullable FieldEditor field() {
        return this.field;
    }

    /// Closes the open field
    ///
    /// @param commit whether its text is kept
    /// @return the field's edit, or that it went stale
    public Result closeField(final boolean commit) {
        final FieldEditor open = this.field;
        this.field = null;
        if (open == null || !commit) {
            return new Result(false, Optional.empty());
        }
        // The block or field may be gone, making `now` null, and then the field counts as stale.
        final String now = this.document.resolve(open.path()).flatMap(block -> block.field(open.role()))
            .map(Block.Field::text).orElse(null);
        // If the text under the field changed since it opened, the edit is dropped rather than
        // overwriting that change.
        if (!open.original().equals(now)) {
            return new Result(true, Optional.empty());
        }
        // Committing unchanged text makes no edit.
        return new Result(false, open.text().equals(now) ? Optional.empty()
            : Optional.of(new BlockEdit.ReplaceField(open.path(), open.role(), open.text())));
    }

    //~ Menu

    /// @return the open menu's actions, empty when closed
    public List<Action> menu() {
        return this.menu;
    }

    /// @return the menu's highlighted row
    int menuRow() {
        return this.menuRow;
    }

    /// @return the menu's corner, in pixels from the view's corner
    int[] menuAt() {
        return new int[] {this.menuX, this.menuY};
    }

    /// Closes the menu
    ///
    /// @param run whether the highlighted action runs
    /// @return the action to run
    public Optional<Action> closeMenu(final boolean run) {
        // menuRow stays within range, since openMenu resets it and moveMenu and selectMenu bound
        // it.
        final Optional<Action> chosen = run && !this.menu.isEmpty()
            ? Optional.of(this.menu.get(this.menuRow)) : Optional.empty();
        this.menu = List.of();
        return chosen;
    }

    /// Moves the menu's highlight, wrapping
    public void moveMenu(final int step) {
        if (!this.menu.isEmpty()) {
            // floorMod wraps both ways: from row 0, step -1 goes to the last action.
            this.menuRow = Math.floorMod(this.menuRow + step, this.menu.size());
        }
    }

    /// Highlights a menu row
    public void selectMenu(final int index) {
        if (index >= 0 && index < this.menu.size()) {
            this.menuRow = index;
        }
    }

    //~ Palette column

    /// @return the palette column's rows: every heading, the open category's entries under its
    /// heading, and while fitting only the entries that fit the selection
    public List<Row> rows() {
        final List<Row> rows = new ArrayList<>();
        final List<PaletteEntry> liveEntries = this.live.get();
        for (final PaletteCategory category : PaletteCategory.values()) {
            rows.add(new Row(category, true, null, null, 0));
            // While fitting, entries of every category show; otherwise only those of the open
            // category.
            if (category != this.open && !this.fitting) {
                continue;
            }
            int locked = 0;
            for (final PaletteEntry entry : this.entries(category, liveEntries)) {
                // Locked entries are counted whether or not they fit, and shown as one row after
                // the others.
                if (!this.allowed(entry)) {
                    locked++;
                } else if (!this.fitting || this.fits(entry)) {
                    rows.add(new Row(category, false, entry, null, 0));
                }
            }
            // Library snippets show only when not fitting; rows with an empty snippet are headings
            // and are skipped.
            if (category == PaletteCategory.LIBRARY && !this.fitting) {
                for (final PaletteRow code : this.library.get()) {
                    if (!code.snippet().isEmpty()) {
                        rows.add(new Row(category, false, null, code, 0));
                    }
                }
            }
            if (locked > 0) {
                rows.add(new Row(category, false, null, null, locked));
            }
        }
        return rows;
    }

    private List<PaletteEntry> entries(final PaletteCategory category, final List<PaletteEntry> liveEntries) {
        final List<PaletteEntry> entries = new ArrayList<>(this.palette.entries(category));
        liveEntries.stream().filter(entry -> entry.category() == category).forEach(entries::add);
        return entries;
    }

    private boolean allowed(final PaletteEntry entry) {
        final int open = entry.code().indexOf('(');
        // Only AUTOMATON entries containing `(` are checked, by the name before it.
        return entry.category() != PaletteCategory.AUTOMATON || open < 0
            || this.profile.allowsFunction(entry.code().substring(0, open));
    }

    /// Whether an entry can go where the selection is: statements into a body, values into a field
    private boolean fits(final PaletteEntry entry) {
        // In a body means a nested block is selected or the slot lies inside a block.
        final boolean inBody = this.selection.first().map(path -> path.steps().size() > 1).orElse(false)
            || this.selection.slot().map(at -> !at.parent().steps().isEmpty()).orElse(false);
        // Statements fit in a body, or anywhere for FUNCTIONS entries; values need a value field
        // on the selected block.
        return entry.statement() ? inBody || entry.category() == PaletteCategory.FUNCTIONS
            : this.valueField().isPresent();
    }

    /// @return the highlighted row
    public int row() {
        // Clamped to the current rows, which change as categories open and close; 0 when there are
        // none.
        return Math.min(this.row, Math.max(0, this.rows().size() - 1));
    }

    /// @return the first row shown in the column
    int firstRow() {
        return this.firstRow;
    }

    /// Highlights a row
    public void selectRow(final int index) {
        // An index past the end goes to the last row, and below 0 to row 0.
        this.row = Math.max(0, Math.min(index, this.rows().size() - 1));
    }

    /// Moves the highlight
    public void moveRow(final int step) {
        this.selectRow(this.row() + step);
    }

    /// Scrolls the column
    ///
    /// @param delta   rows to scroll, negative upwards
    /// @param visible how many rows show
    public void wheelRows(final int delta, final int visible) {
        // With 30 rows and 10 visible, firstRow stays within 0..20; with fewer rows than visible,
        // it stays 0.
        this.firstRow = Math.max(0, Math.min(this.firstRow + delta, this.rows().size() - Math.max(1, visible)));
    }

    /// @return the open category
    public @Nullable PaletteCategory open() {
        return this.open;
    }

    /// @return how many usable entries a category has
    public long count(final PaletteCategory category) {
        return this.entries(category, this.live.get()).stream().filter(this::allowed).count();
    }

    /// Opens a category, closing the others, and highlights its heading
    public void openCategory(final PaletteCategory category) {
        this.fitting = false;
        this.open = category;
        final List<Row> rows = this.rows();
        // There is one heading per category, so the loop sets `row` once.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).header() && rows.get(i).category() == category) {
                this.row = i;
            }
        }
    }

    /// Opens or closes the category of a row
    public void toggleCategory(final int index) {
        final List<Row> rows = this.rows();
        if (index >= 0 && index < rows.size()) {
            // Opens the row's category unless it is the one open, which it closes.
            this.setCategoryOpen(index, this.open != rows.get(index).category());
        }
    }

    /// Opens or closes the category of a row
    public void setCategoryOpen(final int index, final boolean opened) {
        final List<Row> rows = this.rows();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        final PaletteCategory category = rows.get(index).category();
        if (opened) {
            this.openCategory(category);
        } else if (this.open == category) {
            this.open = null;
            this.selectHeader(category);
        }
    }

    private void selectHeader(final PaletteCategory category) {
        final List<Row> rows = this.rows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).header() && rows.get(i).category() == category) {
                this.row = i;
            }
        }
    }

    /// @return whether the palette shows only what fits the selection
    public boolean fitting() {
        return this.fitting;
    }

    /// Shows only the entries that fit the selection
    public void fitPalette() {
        this.fitting = true;
        // The highlight and scroll reset because the fitted list is shorter.
        this.row = 0;
        this.firstRow = 0;
    }

    /// Shows the whole palette again
    public void unfit() {
        this.fitting = false;
    }

    /// @return the edit placing an entry at the selection: a value into the selected field, a
    /// statement after the selected block
    public Optional<BlockEdit> insertion(final PaletteEntry entry) {
        if (!entry.statement()) {
            // A value goes into the first selected block; valueField is present only when one is
            // selected.
            return this.valueField().map(field -> new BlockEdit.ReplaceField(this.selection.paths.get(0), field,
                entry.code()));
        }
        return this.target().map(at -> new BlockEdit.Insert(at, entry.code()));
    }

    /// @return the edit placing a library snippet outside the functions, before the selected item
    public BlockEdit insertion(final PaletteRow code) {
        // Before the top-level item holding the selection; with no selection, at the end of the
        // document.
        final int item = this.selection.first().map(path -> path.steps().get(0))
            .orElse(this.document.items().size());
        return new BlockEdit.Insert(BlockEdit.Slot.top(item), code.snippet());
    }

    //~ Internals

    /// The field of the selected block a value can replace
    private Optional<FieldRole> valueField() {
        return this.selection.first().flatMap(this.document::resolve).flatMap(block -> block.fields().stream()
            .map(Block.Field::role).filter(role -> role == FieldRole.VALUE || role == FieldRole.CONDITION).findFirst());
    }

    /// Where a placed statement goes: the selected slot, after the selection, else at the end of `main`
    private Optional<BlockEdit.Slot> target() {
        // A selected slot wins over selected blocks.
        if (this.selection.slot != null) {
            return Optional.of(this.selection.slot);
        }
        if (!this.selection.paths.isEmpty()) {
            return Optional.of(this.after(this.selection.paths.get(this.selection.paths.size() - 1)));
        }
        for (int i = 0; i < this.document.items().size(); i++) {
            final Block item = this.document.items().get(i);
            if (item.kind() == Block.Kind.FUNCTION
                && item.field(FieldRole.NAME).map(name -> name.text().equals("main")).orElse(false)) {
                // At the end of `main`'s body.
                return Optional.of(new BlockEdit.Slot(Block.Path.of(i), item.children().size()));
            }
        }
        // Without a `main`, at the end of the top level.
        return Optional.of(BlockEdit.Slot.top(this.document.items().size()));
    }

    /// The slot just after a block, among its siblings
    private BlockEdit.Slot after(final Block.Path path) {
        // A top-level block's parent is the empty path.
        return new BlockEdit.Slot(path.parent().orElse(new Block.Path(List.of())), path.last() + 1);
    }

    private Optional<BlockEdit> move(final int step) {
        final List<Block.Path> paths = this.selection.paths;
        if (paths.isEmpty()) {
            return Optional.empty();
        }
        final Block.Path parent = paths.get(0).parent().orElse(new Block.Path(List.of()));
        final int siblings = parent.steps().isEmpty() ? this.document.items().size()
            : this.document.resolve(parent).map(block -> block.children().size()).orElse(0);
        // Slot indices count positions before the move. Up goes before the previous sibling; down
        // goes after the next one, hence +2. For example, selecting 1..2 and going down gives slot
        // 4, after sibling 3.
        final int index = step < 0 ? paths.get(0).last() - 1 : paths.get(paths.size() - 1).last() + 2;
        // At either end of the siblings there is no move.
        if (index < 0 || index > siblings) {
            return Optional.empty();
        }
        return Optional.of(new BlockEdit.Move(paths, new BlockEdit.Slot(parent, index)));
    }

    private void extend(final int step) {
        final List<Block.Path> paths = this.selection.paths;
        final Block.Path edge = step < 0 ? paths.get(0) : paths.get(paths.size() - 1);
        // The sibling next to the edge block; a top-level one has no parent, so Path.of builds it.
        final Block.Path next = edge.parent().map(parent -> parent.child(edge.last() + step))
            .orElse(Block.Path.of(edge.last() + step));
        // A negative index is refused before resolving; one past the last sibling fails to
        // resolve.
        if (next.last() >= 0 && this.document.resolve(next).isPresent()) {
            final List<Block.Path> more = new ArrayList<>(paths);
            // Added at the front going up and at the back going down, keeping text order.
            more.add(step < 0 ? 0 : more.size(), next);
            this.selection.select(more);
        }
    }

    private List<BlockLayout.Placed> heads() {
        // Only head rows, one per block, so keys step block by block.
        return this.layout.placed(this.document).stream().filter(BlockLayout.Placed::head).toList();
    }

    private int indexOf(final List<BlockLayout.Placed> rows, final Block.@Nullable Path path) {
        for (int i = 0; i < rows.size(); i++) {
            // A null path matches no row, giving -1.
            if (rows.get(i).path().equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
