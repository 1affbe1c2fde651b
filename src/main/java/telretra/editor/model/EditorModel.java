package telretra.editor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.Marker;
import telretra.common.terminal.TextImport;
import telretra.editor.text.EditHistory;
import telretra.editor.text.PieceTable;
import telretra.editor.text.TextPosition;
import telretra.lang.blocks.BlockChange;
import telretra.lang.blocks.Palette;
import telretra.lang.edit.CompletionItem;
import telretra.lang.edit.CompletionList;
import telretra.lang.edit.EditingService;
import telretra.lang.edit.Hover;
import telretra.lang.edit.Location;
import telretra.lang.edit.Position;
import telretra.lang.edit.Range;
import telretra.lang.edit.SignatureHelp;

/// One file's editing state: the text, the carets and selection, undo, folds, colouring,
/// diagnostics and the language popups. Every change to the text goes through one edit that the
/// history records, so typing, commands, pastes and block changes all undo alike.
public final class EditorModel {

    /// The language questions the model asks about its text
    public interface CompletionProvider {
        /// @param path another file of the same workspace
        /// @return a provider answering for that file
        CompletionProvider forFile(String path);

        /// A workspace file's text changed
        void fileChanged(String path, String text);

        /// A workspace file was removed
        void fileRemoved(String path);

        /// @return the completions at a position of `text`
        CompletionList complete(String text, Position position);

        /// @return where the name at a position is declared
        Optional<Location> definition(String text, Position at);

        /// @return the signature of the call at a position
        Optional<SignatureHelp> signatureHelp(String text, Position at);

        /// @return what the name at a position stands for
        Optional<Hover> hover(String text, Position at);

        /// @return the foldable ranges of `text`
        List<Range> foldingRanges(String text);

        /// @return a doc key's summary in a locale
        Optional<String> documentation(String docKey, String locale);
    }

    /// The selection, from its start to its end offset
    public record Selection(int start, int end) {
    }

    /// The open completion popup
    ///
    /// @param list     the completions
    /// @param selected the highlighted row
    public record Completion(CompletionList list, int selected) {
        /// @return the highlighted item
        public CompletionItem selectedItem() {
            // `selected` must index `list`, and the model opens the popup only with a non-empty
            // list.
            return this.list.items().get(this.selected);
        }
    }

    /// The foldable and folded lines
    public final class Folds {
        private Folds() {
        }

        /// @return whether a fold starts on this line
        public boolean isFoldable(final int line) {
            return EditorModel.this.foldable.containsKey(line);
        }

        /// @return whether the fold starting on this line is closed
        public boolean isFolded(final int line) {
            return EditorModel.this.folded.contains(line);
        }
    }

    private static final String INDENT = "    ";
    private static final String BRACKETS = "()[]{}";

    private final PieceTable buffer;
    private final EditHistory history = new EditHistory();
    private final CompletionProvider provider;
    private final LockedWords locked;
    private final String path;
    private final Folds folds = new Folds();
    private final Map<Integer, Integer> foldable = new TreeMap<>();
    private final TreeSet<Integer> folded = new TreeSet<>();
    private int caret;
    private int anchor = -1;
    private List<Integer> extras = new ArrayList<>();
    private String saved;
    private List<Marker> diagnostics = List.of();
    private List<Highlighter.StyledSpan> spans = List.of();
    private @Nullable String spansText;
    private @Nullable Completion completion;
    private List<Integer> matches = List.of();
    private String query = "";
    private long revision;
    private long signatureKey = -1;
    private Optional<SignatureHelp> signature = Optional.empty();
    private boolean signatureMissing;
    private Runnable onLockedSummary = () -> { };
    private Consumer<String> onDocLink = key -> { };

    /// @param text     the file's text, taken as saved
    /// @param provider the language questions' answers
    /// @param locked   the words the profile locks
    /// @param path     the file's path
    public EditorModel(final String text, final CompletionProvider provider, final LockedWords locked,
                       final String path) {
        this.buffer = new PieceTable(text);
        this.provider = provider;
        this.locked = locked;
        this.path = path;
        this.saved = text;
    }

    /// A ready call of a library function, its parameters' names as arguments
    ///
    /// @param name      the function
    /// @param signature its prototype
    /// @param statement whether to end it with `;`
    /// @return the call
    public static String callSnippet(final String name, final String signature, final boolean statement) {
        return Palette.call(name, signature, statement);
    }

    //~ Text and state

    /// @return the text
    public String text() {
        return this.buffer.text();
    }

    /// @return the text buffer
    public PieceTable buffer() {
        return this.buffer;
    }

    /// Replaces the whole text as one undoable change
    ///
    /// @param text the new text
    public void replaceAll(final String text) {
        final String old = this.text();
        if (!old.equals(text)) {
            // A single region covers the whole text. The caret goes to 0, or to the end if the old
            // text was empty.
            this.edit(List.of(new EditHistory.Region(0, old, text)), List.of(0));
        }
        this.anchor = -1;
    }

    /// @return whether the text differs from the saved one
    public boolean isDirty() {
        return !this.saved.equals(this.text());
    }

    /// Takes the current text as saved
    public void markSaved() {
        this.saved = this.text();
    }

    /// @param onLockedSummary what accepting the locked summary does
    public void setOnLockedSummary(final Runnable onLockedSummary) {
        this.onLockedSummary = onLockedSummary;
    }

    /// @param onDocLink what following a documentation link does, given its doc key
    public void setOnDocLink(final Consumer<String> onDocLink) {
        this.onDocLink = onDocLink;
    }

    //~ Carets

    /// @return the primary caret
    public TextPosition caret() {
        return this.buffer.positionAt(this.caret);
    }

    /// @return the primary caret's offset
    public int caretOffset() {
        return this.caret;
    }

    /// Moves the primary caret, dropping the extra ones
    ///
    /// @param to     where
    /// @param extend whether to extend the selection
    public void moveCaret(final TextPosition to, final boolean extend) {
        this.extras = new ArrayList<>();
        this.moveTo(this.buffer.offsetOf(to), extend);
        this.completion = null;
    }

    /// @return the extra carets' offsets
    public List<Integer> extraCarets() {
        return Collections.unmodifiableList(this.extras);
    }

    /// @return whether there are extra carets
    public boolean hasExtraCarets() {
        return !this.extras.isEmpty();
    }

    /// @return whether a popup is open
    public boolean hasPopup() {
        return this.completion != null;
    }

    /// @param line a line
    /// @return the columns of every caret on it
    public Iterable<Integer> caretColumns(final int line) {
        final List<Integer> columns = new ArrayList<>();
        for (final int offset : this.carets()) {
            final TextPosition at = this.buffer.positionAt(offset);
            if (at.line() == line) {
                columns.add(at.column());
            }
        }
        return columns;
    }

    //~ Selection and clipboard

    /// @return the selection, if any
    public Optional<Selection> selection() {
        // A negative anchor means no selection, and an anchor on the caret selects nothing either.
        if (this.anchor < 0 || this.anchor == this.caret) {
            return Optional.empty();
        }
        return Optional.of(new Selection(Math.min(this.anchor, this.caret), Math.max(this.anchor, this.caret)));
    }

    /// @return the selected text, or the caret's line without a selection
    public String copy() {
        final Optional<Selection> selection = this.selection();
        if (selection.isPresent()) {
            return this.text().substring(selection.get().start(), selection.get().end());
        }
        final int line = this.caret().line();
        // Without a selection the whole line is copied with a newline, matching what cut removes.
        return this.buffer.line(line) + "\n";
    }

    /// Deletes the selection, or the caret's line without one
    public void cut() {
        final Optional<Selection> selection = this.selection();
        if (selection.isPresent()) {
            this.replaceSelection("");
            return;
        }
        final int line = this.caret().line();
        final int start = this.buffer.lineStart(line);
        // The line's newline goes too, except on the last line, which has none.
        final int end = Math.min(this.buffer.length(), this.buffer.lineEnd(line) + 1);
        this.edit(List.of(this.region(start, end, "")), List.of(start));
    }

    /// Pastes text over the selection, or at every caret
    ///
    /// @param clipboard the text
    /// @return the refusal when the text cannot be imported
    public Optional<TextImport.Refused> paste(final String clipboard) {
        // Refused text returns before anything changes.
        if (TextImport.normalise(clipboard) instanceof TextImport.Refused refused) {
            return Optional.of(refused);
        }
        this.insertAtCarets(this.imported(clipboard).orElseThrow());
        return Optional.empty();
    }

    //~ Editing

    /// Types a character at every caret, over the selection
    ///
    /// @param c the character
    public void type(final char c) {
        this.insertAtCarets(String.valueOf(c));
        // Typing only refreshes a popup already open. A word character asks again, and anything
        // else closes it.
        if (this.completion != null) {
            if (Character.isLetterOrDigit(c) || c == '_') {
                this.openCompletion();
            } else {
                this.completion = null;
            }
        }
    }

    /// Carries out a command
    ///
    /// @param command the command
    /// @param shift   whether shift is held (extends the selection)
    public void apply(final KeyCommand command, final boolean shift) {
        // The popup gets the key first. Keys it does not take fall through to the usual command.
        if (this.completion != null && this.popupKey(command)) {
            return;
        }
        switch (command) {
            case ENTER -> this.newLine();
            case TAB -> this.indent();
            case UNINDENT -> this.unindent();
            case BACKSPACE -> this.deleteAround(-1);
            case DELETE -> this.deleteAround(1);
            case LEFT -> this.moveAll(offset -> Math.max(0, offset - 1), shift);
            case RIGHT -> this.moveAll(offset -> Math.min(this.buffer.length(), offset + 1), shift);
            case UP -> this.moveAll(offset -> this.lineStep(offset, -1), shift);
            case DOWN -> this.moveAll(offset -> this.lineStep(offset, 1), shift);
            case HOME -> this.moveAll(this::home, shift);
            case END -> this.moveAll(offset -> this.buffer.lineEnd(this.buffer.positionAt(offset).line()), shift);
            case ESCAPE -> {
                this.completion = null;
                this.extras = new ArrayList<>();
                this.anchor = -1;
            }
            // Undo writes the inverse of the step that was undone.
            case UNDO -> this.history.undo().ifPresent(step -> this.replay(step.inverse()));
            case REDO -> this.history.redo().ifPresent(this::replay);
            case SELECT_ALL -> {
                this.extras = new ArrayList<>();
                this.anchor = 0;
                this.caret = this.buffer.length();
            }
            case COMMENT -> this.comment();
            case DUPLICATE -> this.duplicate();
            case MOVE_UP -> this.moveLines(-1);
            case MOVE_DOWN -> this.moveLines(1);
            case ADD_CARET_UP -> this.addCaret(-1);
            case ADD_CARET_DOWN -> this.addCaret(1);
            case FOLD -> this.foldAtCaret();
            case FOLD_ALL -> {
                if (this.folded.isEmpty()) {
                    this.folded.addAll(this.foldable.keySet());
                    // The caret moves to the start of the line it is folded into, so it is not
                    // left hidden.
                    this.caret = this.buffer.lineStart(this.visibleLine(this.caret().line()));
                    this.anchor = -1;
                } else {
                    this.folded.clear();
                }
            }
            case COMPLETE -> this.openCompletion();
            case COPY, CUT, PASTE, FIND, REPLACE -> {
                // The screen carries these out with the clipboard and its prompts.
            }
        }
    }

    /// Applies a block change as one undo step, the caret left at the changed block
    ///
    /// @param edits      the text edits, in text order
    /// @param focusStart the caret's offset in the changed text
    /// @return the refusal when the changed text cannot be imported
    public Optional<TextImport.Refused> apply(final List<BlockChange.Edit> edits, final int focusStart) {
        final String text = this.text();
        final List<EditHistory.Region> regions = new ArrayList<>();
        for (final BlockChange.Edit edit : edits) {
            // The removed text is read from the current text, so every edit's offset and length
            // must lie within it.
            regions.add(new EditHistory.Region(edit.offset(),
                text.substring(edit.offset(), edit.offset() + edit.length()), edit.text()));
        }
        if (regions.isEmpty()) {
            return Optional.empty();
        }
        // The whole changed text is checked before anything is written, so a refused change leaves
        // the text and history as they were.
        if (TextImport.normalise(new BlockChange(edits, focusStart).applyTo(text)) instanceof TextImport.Refused refused) {
            return Optional.of(refused);
        }
        // Group breaks before and after keep this change a separate undo step.
        this.history.breakGroup();
        this.edit(regions, List.of(focusStart));
        // The focus is an offset in the changed text, so it replaces the caret the mapping gave,
        // clamped to the text's length.
        this.caret = Math.min(focusStart, this.buffer.length());
        this.anchor = -1;
        this.history.breakGroup();
        return Optional.empty();
    }

    /// Inserts a snippet at the caret, over the selection
    ///
    /// @param snippet the code
    /// @return the refusal when it cannot be imported
    public Optional<TextImport.Refused> insertSnippet(final String snippet) {
        return this.insertAt(snippet, -1);
    }

    /// Inserts a snippet as a statement line below the caret's line, at its indentation
    ///
    /// @param snippet the code
    /// @return the refusal when it cannot be imported
    public Optional<TextImport.Refused> insertStatement(final String snippet) {
        final int line = this.caret().line();
        final String current = this.buffer.line(line);
        final String indent = current.substring(0, current.length() - current.stripLeading().length());
        // On a blank line, the whole line is selected and replaced with its own whitespace
        // followed by the snippet, instead of adding a line.
        if (current.isBlank()) {
            this.anchor = this.buffer.lineStart(line);
            this.caret = this.buffer.lineEnd(line);
            return this.insertAt(current + snippet, -1);
        }
        // After a line ending in '{', the statement goes one level deeper.
        final String extra = current.stripTrailing().endsWith("{") ? EditorModel.INDENT : "";
        return this.insertAt("\n" + indent + extra + snippet, this.buffer.lineEnd(line));
    }

    /// Inserts a snippet outside every function: before the top-level item holding the caret
    ///
    /// @param snippet the code
    /// @return the refusal when it cannot be imported
    public Optional<TextImport.Refused> insertTopLevel(final String snippet) {
        final String text = this.text();
        int depth = 0;
        int itemStart = 0;
        int lineStart = 0;
        boolean blank = true;
        // Only the text before the caret is scanned. At brace depth 0, the first non-blank
        // character of a line begins a new top-level item. A stray '}' cannot push the depth below
        // 0.
        for (int i = 0; i < this.caret && i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                lineStart = i + 1;
                blank = true;
                continue;
            }
            if (depth == 0 && blank && !Character.isWhitespace(c)) {
                itemStart = lineStart;
                blank = false;
            }
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            depth = Math.max(0, depth);
        }
        // At depth 0 the caret is already outside every item, so the snippet goes at its line's
        // start. Otherwise it goes before the item enclosing the caret.
        final int at = depth == 0 ? this.buffer.lineStart(this.caret().line()) : itemStart;
        return this.insertAt(snippet + "\n\n", at);
    }

    //~ Find and replace

    /// Finds every occurrence of a query
    ///
    /// @param query the text sought
    /// @return the offsets of the matches
    public List<Integer> find(final String query) {
        this.query = query;
        final List<Integer> found = new ArrayList<>();
        final String text = this.text();
        if (!query.isEmpty()) {
            // Matches do not overlap, because the next search starts after the previous match.
            // "aa" in "aaaa" is found at 0 and 2 only.
            for (int at = text.indexOf(query); at >= 0; at = text.indexOf(query, at + query.length())) {
                found.add(at);
            }
        }
        this.matches = found;
        return found;
    }

    /// Selects the next match after the caret, wrapping to the first
    public void findNext() {
        if (this.matches.isEmpty()) {
            return;
        }
        // Searching from the selection's end steps past the match selected before. With none after
        // it, this wraps to the first.
        final int from = this.selection().map(Selection::end).orElse(this.caret);
        final int next = this.matches.stream().filter(at -> at >= from).findFirst().orElse(this.matches.get(0));
        this.extras = new ArrayList<>();
        this.anchor = next;
        this.caret = next + this.query.length();
        this.unfoldCaret();
    }

    /// @return the number of matches of the last query
    public int matchCount() {
        return this.matches.size();
    }

    /// Replaces the selected match, or the next one, or every one
    ///
    /// @param query the text sought
    /// @param with  its replacement
    /// @param all   whether to replace every match
    /// @return how many were replaced
    public int replace(final String query, final String with, final boolean all) {
        final List<Integer> found = this.find(query);
        if (found.isEmpty()) {
            return 0;
        }
        final List<EditHistory.Region> regions = new ArrayList<>();
        if (all) {
            for (final int at : found) {
                regions.add(this.region(at, at + query.length(), with));
            }
        } else {
            // Searching from the selection's start lets a match selected by findNext be the one
            // replaced.
            final int from = this.selection().map(Selection::start).orElse(this.caret);
            final int at = found.stream().filter(offset -> offset >= from).findFirst().orElse(found.get(0));
            regions.add(this.region(at, at + query.length(), with));
        }
        final EditHistory.Region last = regions.get(regions.size() - 1);
        this.edit(regions, List.of(last.offset()));
        // The last region starts at a non-empty match, so mapping keeps that offset at its start.
        // Adding the replacement's length puts the caret after it, overriding the caret the edit
        // left.
        this.caret = this.mapped(regions, last.offset()) + with.length();
        this.anchor = -1;
        // Finding again refreshes the matches for the new text.
        this.find(query);
        return regions.size();
    }

    //~ Folding

    /// @return the foldable and folded lines
    public Folds folds() {
        return this.folds;
    }

    /// Opens or closes the fold starting on a line
    ///
    /// @param line the line
    public void toggleFold(final int line) {
        // Removing a folded line unfolds it. Only a line that was not folded and is foldable gets
        // folded.
        if (!this.folded.remove(line) && this.foldable.containsKey(line)) {
            this.folded.add(line);
            // A caret hidden by the new fold moves to the fold's first line.
            if (this.hidden(this.caret().line())) {
                this.caret = this.buffer.lineStart(line);
                this.anchor = -1;
            }
        }
    }

    /// Asks the provider for the foldable ranges of the current text
    public void refreshFolds() {
        this.foldable.clear();
        for (final Range range : this.provider.foldingRanges(this.text())) {
            // Ranges within one line cannot fold. For folds starting on the same line, the
            // furthest end is kept.
            if (range.end().line() > range.start().line()) {
                this.foldable.merge(range.start().line(), range.end().line(), Math::max);
            }
        }
        // Folded lines that are no longer foldable are dropped.
        this.folded.retainAll(this.foldable.keySet());
    }

    /// @return the lines not hidden in a closed fold, in order
    public List<Integer> visibleLines() {
        final List<Integer> lines = new ArrayList<>();
        final int count = this.buffer.lineCount();
        for (int line = 0; line < count; line++) {
            lines.add(line);
            if (this.folded.contains(line)) {
                // This jumps to the fold's last line, so the loop resumes after it.
                line = Math.max(line, this.foldable.get(line));
            }
        }
        return lines;
    }

    //~ Diagnostics

    /// @param markers the file's diagnostics
    public void setDiagnostics(final List<Marker> markers) {
        // The list is copied once, so it keeps its identity until the next set.
        this.diagnostics = List.copyOf(markers);
    }

    /// @return the file's diagnostics, the same list until they change
    public List<Marker> diagnostics() {
        return this.diagnostics;
    }

    /// @param line a line
    /// @return the diagnostics on it
    public List<Marker> diagnosticsOnLine(final int line) {
        return this.diagnostics.stream().filter(marker -> marker.line() == line).toList();
    }

    /// Moves the caret to the first error
    ///
    /// @return whether there was one
    public boolean focusFirstError() {
        final Optional<Marker> first = this.diagnostics.stream().filter(Marker::error).findFirst();
        first.ifPresent(marker -> this.moveCaret(new TextPosition(marker.line(), marker.column()), false));
        return first.isPresent();
    }

    //~ Colouring

    /// @param line a line
    /// @return the styled spans over it, in order, with absolute offsets
    public List<Highlighter.StyledSpan> spansOnLine(final int line) {
        final String text = this.text();
        // Highlighting is redone only when the text differs from the text last highlighted.
        if (!text.equals(this.spansText)) {
            this.spans = Highlighter.highlight(text, this.locked);
            this.spansText = text;
        }
        final int start = this.buffer.lineStart(line);
        final int end = this.buffer.lineEnd(line);
        int low = 0;
        int high = this.spans.size();
        while (low < high) {
            // This expects the spans sorted and non-overlapping, and finds the first one ending
            // after the line's start.
            final int mid = (low + high) >>> 1;
            if (this.spans.get(mid).end() <= start) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        final List<Highlighter.StyledSpan> found = new ArrayList<>();
        // On an empty line start equals end, so the bound is widened by one to still take a span
        // starting there.
        for (int i = low; i < this.spans.size() && this.spans.get(i).start() < Math.max(end, start + 1); i++) {
            found.add(this.spans.get(i));
        }
        return found;
    }

    /// @return the words the profile locks
    public LockedWords locked() {
        return this.locked;
    }

    /// @return the partner of the bracket at the caret, else of the one before it
    public OptionalInt matchingBracket() {
        final String text = this.text();
        // The character after the caret is tried before the one before it.
        for (final int at : new int[] {this.caret, this.caret - 1}) {
            if (at >= 0 && at < text.length() && EditorModel.BRACKETS.indexOf(text.charAt(at)) >= 0) {
                final int kind = EditorModel.BRACKETS.indexOf(text.charAt(at));
                // Each opener sits at an even index of BRACKETS, with its closer right after it.
                // For ']' the kind is 3, so open is '[' at 2, close is ']' at 3, and the search
                // steps backwards.
                final char open = EditorModel.BRACKETS.charAt(kind & ~1);
                final char close = EditorModel.BRACKETS.charAt(kind | 1);
                final int step = (kind & 1) == 0 ? 1 : -1;
                int depth = 0;
                // The scan starts on the bracket itself, so depth is ±1 after it and reaches 0
                // only at the partner.
                for (int i = at; i >= 0 && i < text.length(); i += step) {
                    depth += text.charAt(i) == open ? step : text.charAt(i) == close ? -step : 0;
                    if (depth == 0) {
                        return OptionalInt.of(i);
                    }
                }
                return OptionalInt.empty();
            }
        }
        return OptionalInt.empty();
    }

    //~ Language

    /// @return the open completion popup
    public Optional<Completion> completion() {
        return Optional.ofNullable(this.completion);
    }

    /// Follows the highlighted completion's documentation link
    public void openDocLink() {
        final Completion open = this.completion;
        if (open != null) {
            open.selectedItem().documentation().ifPresent(this.onDocLink);
        }
    }

    /// @return the signature of the call the caret is in
    public Optional<SignatureHelp> signature() {
        this.updateSignature();
        return this.signature;
    }

    /// @return whether the caret is in a call whose signature is unknown
    public boolean signatureMissing() {
        this.updateSignature();
        return this.signatureMissing;
    }

    /// @param at a position
    /// @return what the name there stands for
    public Optional<Hover> hover(final TextPosition at) {
        return this.provider.hover(this.text(), EditorModel.position(at));
    }

    /// @param at a position
    /// @return where the name there is declared
    public Optional<Location> goToDefinition(final TextPosition at) {
        return this.provider.definition(this.text(), EditorModel.position(at));
    }

    /// @param docKey a doc key
    /// @param locale a locale code
    /// @return its summary
    public Optional<String> documentation(final String docKey, final String locale) {
        return this.provider.documentation(docKey, locale);
    }

    //~ Internals

    private static Position position(final TextPosition at) {
        return new Position(at.line(), at.column());
    }

    /// The carets, primary first
    private List<Integer> carets() {
        final List<Integer> all = new ArrayList<>();
        all.add(this.caret);
        all.addAll(this.extras);
        return all;
    }

    private EditHistory.Region region(final int start, final int end, final String inserted) {
        return new EditHistory.Region(start, this.text().substring(start, end), inserted);
    }

    /// Applies and records one change; `carets` (offsets before it) become the carets after it
    private void edit(final List<EditHistory.Region> regions, final List<Integer> carets) {
        // `carets` must hold at least one offset, and its first becomes the primary caret.
        final EditHistory.Edit step = new EditHistory.Edit(regions);
        final List<Integer> moved = new ArrayList<>();
        for (final int offset : carets) {
            moved.add(this.mapped(regions, offset));
        }
        this.write(step);
        this.history.record(step);
        this.caret = moved.get(0);
        // Carets that land on the same offset merge. The primary stays apart and is dropped from
        // the extras.
        this.extras = new ArrayList<>(new TreeSet<>(moved.subList(1, moved.size())));
        this.extras.remove((Integer) this.caret);
    }

    /// Writes a change into the buffer, without recording it
    private void write(final EditHistory.Edit step) {
        // Regions are in text order with offsets in the old text, so writing them from the last
        // back keeps each earlier offset valid.
        for (final EditHistory.Region region : step.regions().reversed()) {
            this.buffer.replace(region.offset(), region.removed().length(), region.inserted());
        }
        // Bumping the revision changes the signature cache key.
        this.revision++;
    }

    /// Undo and redo: the change is written again, the caret left after its last region
    private void replay(final EditHistory.Edit step) {
        this.write(step);
        final EditHistory.Region last = step.regions().get(step.regions().size() - 1);
        // The last region's offset is in the old text, and the length changes of the regions
        // before it shift it into the new one. Inserting "ab" at 1 and "c" at 5 leaves the caret
        // at 5 + 2 + 1 = 8.
        int shift = 0;
        for (final EditHistory.Region region : step.regions().subList(0, step.regions().size() - 1)) {
            shift += region.inserted().length() - region.removed().length();
        }
        this.caret = Math.min(this.buffer.length(), last.offset() + shift + last.inserted().length());
        this.anchor = -1;
        this.extras = new ArrayList<>();
        this.completion = null;
        this.unfoldCaret();
    }

    /// Where an offset before the regions lands after them; an offset inside a replaced region
    /// lands at the end of its replacement
    private int mapped(final List<EditHistory.Region> regions, final int offset) {
        // Offsets in every region are in the text before the change. Inserting "xy" at 2 moves
        // offset 2 to 4. Replacing "abc" at 2 by "Z" keeps 2 at 2, moves 3 and 4 to 3, and moves 5
        // to 3.
        int shift = 0;
        for (final EditHistory.Region region : regions) {
            final int end = region.offset() + region.removed().length();
            // An offset at an insertion point moves past the inserted text. An offset at the start
            // of a non-empty removal stays before the replacement.
            if (offset >= end && (offset > region.offset() || region.removed().isEmpty())) {
                shift += region.inserted().length() - region.removed().length();
            } else if (offset > region.offset()) {
                return region.offset() + shift + region.inserted().length();
            }
        }
        return offset + shift;
    }

    private void insertAtCarets(final String text) {
        final Optional<Selection> selection = this.selection();
        if (selection.isPresent()) {
            this.replaceSelection(text);
            return;
        }
        this.anchor = -1;
        final List<EditHistory.Region> regions = new ArrayList<>();
        // Carets are sorted and deduplicated so the regions are in text order, as write and mapped
        // require.
        for (final int at : new TreeSet<>(this.carets())) {
            regions.add(new EditHistory.Region(at, "", text));
        }
        // Every caret, mapped through the insertions, ends after its inserted text.
        this.edit(regions, this.carets());
        this.unfoldCaret();
    }

    private void replaceSelection(final String text) {
        final Selection selection = this.selection().orElseThrow();
        this.anchor = -1;
        this.extras = new ArrayList<>();
        // The caret, mapped from the selection's end, lands after the new text. Extra carets are
        // dropped.
        this.edit(List.of(this.region(selection.start(), selection.end(), text)), List.of(selection.end()));
    }

    private Optional<String> imported(final String text) {
        return TextImport.normalise(text) instanceof TextImport.Text imported
            ? Optional.of(imported.text()) : Optional.empty();
    }

    private Optional<TextImport.Refused> insertAt(final String snippet, final int at) {
        if (TextImport.normalise(snippet) instanceof TextImport.Refused refused) {
            return Optional.of(refused);
        }
        final Optional<String> text = this.imported(snippet);
        this.history.breakGroup();
        // A negative offset inserts at the carets, or over the selection, as they are.
        if (at >= 0) {
            this.anchor = -1;
            this.extras = new ArrayList<>();
            this.caret = at;
        }
        this.insertAtCarets(text.get());
        this.history.breakGroup();
        return Optional.empty();
    }

    private void moveTo(final int offset, final boolean extend) {
        if (extend && this.anchor < 0) {
            this.anchor = this.caret;
        } else if (!extend) {
            this.anchor = -1;
        }
        this.caret = Math.clamp(offset, 0, this.buffer.length());
        // Moving the caret ends the current undo group.
        this.history.breakGroup();
        this.unfoldCaret();
    }

    private void moveAll(final IntUnaryOperator step, final boolean extend) {
        final List<Integer> moved = new ArrayList<>();
        // The extras are moved before the primary, since moveTo changes the caret. A caret that
        // meets another is then merged.
        for (final int offset : this.extras) {
            moved.add(step.applyAsInt(offset));
        }
        this.moveTo(step.applyAsInt(this.caret), extend);
        moved.remove((Integer) this.caret);
        this.extras = new ArrayList<>(new TreeSet<>(moved));
    }

    private int lineStep(final int offset, final int direction) {
        final TextPosition at = this.buffer.positionAt(offset);
        final List<Integer> lines = this.visibleLines();
        // Moving by visible lines steps over closed folds. A line hidden in a fold counts as the
        // fold's first line.
        final int row = Math.max(0, Collections.binarySearch(lines, this.visibleLine(at.line())));
        final int target = row + direction;
        // Moving up from the first visible line goes to the start of the text, and moving down
        // from the last goes to its end.
        if (target < 0) {
            return 0;
        }
        if (target >= lines.size()) {
            return this.buffer.length();
        }
        return this.buffer.offsetOf(new TextPosition(lines.get(target), at.column()));
    }

    private int home(final int offset) {
        final int line = this.buffer.positionAt(offset).line();
        final String text = this.buffer.line(line);
        final int first = this.buffer.lineStart(line) + text.length() - text.stripLeading().length();
        // Home alternates between the first non-blank character and the line's start.
        return offset == first ? this.buffer.lineStart(line) : first;
    }

    private void newLine() {
        final String line = this.buffer.line(this.caret().line());
        final String before = line.substring(0, Math.min(line.length(), this.caret().column()));
        final String indent = line.substring(0, line.length() - line.stripLeading().length());
        // The indent follows the primary caret's line and is applied at every caret. A '{' before
        // the caret adds one more level.
        this.insertAtCarets("\n" + indent + (before.stripTrailing().endsWith("{") ? EditorModel.INDENT : ""));
    }

    private void indent() {
        final Optional<Selection> selection = this.selection();
        // A selection within one line is replaced by the indent, as typing would do. Only a
        // selection spanning lines indents each line.
        if (selection.isEmpty() || this.linesOf(selection.get())[0] == this.linesOf(selection.get())[1]) {
            this.insertAtCarets(EditorModel.INDENT);
            return;
        }
        this.eachLine(line -> new EditHistory.Region(this.buffer.lineStart(line), "", EditorModel.INDENT));
    }

    private void unindent() {
        this.eachLine(line -> {
            final String text = this.buffer.line(line);
            int count = 0;
            // This removes up to four leading spaces and leaves tabs alone. Lines with no leading
            // space yield no region.
            while (count < EditorModel.INDENT.length() && count < text.length() && text.charAt(count) == ' ') {
                count++;
            }
            return count == 0 ? null : new EditHistory.Region(this.buffer.lineStart(line), " ".repeat(count), "");
        });
    }

    private void comment() {
        boolean commented = true;
        for (final int line : this.editedLines()) {
            final String text = this.buffer.line(line);
            // Lines are uncommented only when every non-blank one already starts with "//".
            // Otherwise every non-blank line gets "// ".
            commented &= text.isBlank() || text.stripLeading().startsWith("//");
        }
        final boolean uncomment = commented;
        this.eachLine(line -> {
            final String text = this.buffer.line(line);
            if (text.isBlank()) {
                return null;
            }
            final int at = this.buffer.lineStart(line) + text.length() - text.stripLeading().length();
            if (!uncomment) {
                return new EditHistory.Region(at, "", "// ");
            }
            // "// " is removed whole when present, else just "//".
            return new EditHistory.Region(at, this.text().startsWith("// ", at) ? "// " : "//", "");
        });
    }

    /// Applies one region per line of the selection or the caret's line, keeping the selection
    private void eachLine(final java.util.function.IntFunction<EditHistory.@Nullable Region> perLine) {
        final List<EditHistory.Region> regions = new ArrayList<>();
        for (final int line : this.editedLines()) {
            final EditHistory.Region region = perLine.apply(line);
            if (region != null) {
                regions.add(region);
            }
        }
        if (regions.isEmpty()) {
            return;
        }
        final int kept = this.anchor;
        this.edit(regions, this.carets());
        // The anchor is mapped too, so the same lines stay selected after the change.
        this.anchor = kept < 0 ? -1 : this.mapped(regions, kept);
    }

    /// The lines of the selection, or the lines of every caret
    private TreeSet<Integer> editedLines() {
        final TreeSet<Integer> lines = new TreeSet<>();
        final Optional<Selection> selection = this.selection();
        if (selection.isPresent()) {
            final int[] range = this.linesOf(selection.get());
            for (int line = range[0]; line <= range[1]; line++) {
                lines.add(line);
            }
        } else {
            for (final int offset : this.carets()) {
                lines.add(this.buffer.positionAt(offset).line());
            }
        }
        return lines;
    }

    private int[] linesOf(final Selection selection) {
        final int first = this.buffer.positionAt(selection.start()).line();
        int last = this.buffer.positionAt(selection.end()).line();
        if (last > first && this.buffer.positionAt(selection.end()).column() == 0) {
            last--;
        }
        return new int[] {first, last};
    }

    private void deleteAround(final int direction) {
        if (this.selection().isPresent()) {
            this.replaceSelection("");
            return;
        }
        this.anchor = -1;
        final List<EditHistory.Region> regions = new ArrayList<>();
        int last = -1;
        for (final int at : new TreeSet<>(this.carets())) {
            final int start = direction < 0 ? at - 1 : at;
            // Deletes past either end of the text are skipped. A region starting before the
            // previous one's end is dropped, so regions never overlap.
            if (start < 0 || start + 1 > this.buffer.length() || start < last) {
                continue;
            }
            regions.add(this.region(start, start + 1, ""));
            last = start + 1;
        }
        if (!regions.isEmpty()) {
            this.edit(regions, this.carets());
        }
        this.completion = null;
    }

    private void duplicate() {
        final Optional<Selection> selection = this.selection();
        if (selection.isPresent()) {
            final String copied = this.copy();
            final int end = selection.get().end();
            this.anchor = -1;
            // Mapping from the insertion point puts the caret after the copy.
            this.edit(List.of(new EditHistory.Region(end, "", copied)), List.of(end));
            return;
        }
        final int line = this.caret().line();
        final int column = this.caret().column();
        final int end = this.buffer.lineEnd(line);
        this.edit(List.of(new EditHistory.Region(end, "", "\n" + this.buffer.line(line))), List.of(end));
        // The caret keeps its column on the new copy of the line.
        this.caret = this.buffer.offsetOf(new TextPosition(line + 1, column));
    }

    private void moveLines(final int direction) {
        final int[] lines = this.selection().map(this::linesOf).orElse(new int[] {this.caret().line(), this.caret().line()});
        final int other = direction < 0 ? lines[0] - 1 : lines[1] + 1;
        if (other < 0 || other >= this.buffer.lineCount()) {
            return;
        }
        final int first = Math.min(lines[0], other);
        final int last = Math.max(lines[1], other);
        final int start = this.buffer.lineStart(first);
        final int end = this.buffer.lineEnd(last);
        final List<String> block = new ArrayList<>();
        for (int line = first; line <= last; line++) {
            block.add(this.buffer.line(line));
        }
        // The neighbouring line is rotated from one end of the block to the other, and the moved
        // lines keep their order.
        if (direction < 0) {
            block.add(block.remove(0));
        } else {
            block.add(0, block.remove(block.size() - 1));
        }
        final int moved = direction < 0 ? -this.buffer.line(other).length() - 1 : this.buffer.line(other).length() + 1;
        final int caretAfter = this.caret + moved;
        final int anchorAfter = this.anchor < 0 ? -1 : this.anchor + moved;
        this.edit(List.of(this.region(start, end, String.join("\n", block))), List.of(start));
        // The edit left the caret at the block's start, so the shifted offsets computed before it
        // are put back.
        this.caret = caretAfter;
        this.anchor = anchorAfter;
    }

    private void addCaret(final int direction) {
        final List<Integer> all = new ArrayList<>(new TreeSet<>(this.carets()));
        // A caret above is added from the topmost caret, and one below from the bottommost, at the
        // same column.
        final int from = direction < 0 ? all.get(0) : all.get(all.size() - 1);
        final TextPosition at = this.buffer.positionAt(from);
        final int line = at.line() + direction;
        if (line < 0 || line >= this.buffer.lineCount()) {
            return;
        }
        final int added = this.buffer.offsetOf(new TextPosition(line, at.column()));
        if (added != this.caret && !this.extras.contains(added)) {
            this.extras.add(added);
            Collections.sort(this.extras);
        }
    }

    private void foldAtCaret() {
        final int line = this.caret().line();
        int start = -1;
        // Folds are visited by start line ascending, so the last one holding the line is the
        // innermost.
        for (final Map.Entry<Integer, Integer> fold : this.foldable.entrySet()) {
            if (fold.getKey() <= line && line <= fold.getValue()) {
                start = fold.getKey();
            }
        }
        if (start >= 0) {
            this.toggleFold(start);
        }
    }

    /// The visible line a hidden line is folded into
    private int visibleLine(final int line) {
        int shown = line;
        for (final int start : this.folded) {
            // Of the closed folds hiding the line, the one starting earliest is taken, since it
            // hides the others.
            if (start < line && line <= this.foldable.get(start) && start < shown) {
                shown = start;
            }
        }
        return shown;
    }

    private boolean hidden(final int line) {
        return this.visibleLine(line) != line;
    }

    private void unfoldCaret() {
        final int line = this.caret().line();
        // Closed folds that would hide the caret's line are opened. A fold starting on that line
        // stays closed.
        this.folded.removeIf(start -> start < line && line <= this.foldable.get(start));
    }

    private void openCompletion() {
        final CompletionList list = this.provider.complete(this.text(), EditorModel.position(this.caret()));
        // An empty list leaves no popup open.
        this.completion = list.items().isEmpty() ? null : new Completion(list, 0);
    }

    /// The popup's keys; others close it and go on as usual
    private boolean popupKey(final KeyCommand command) {
        final Completion open = this.completion;
        final int size = open.list().items().size();
        switch (command) {
            // Moving past either end wraps around: from row 0 of 5, UP goes to row 4.
            case UP -> this.completion = new Completion(open.list(), (open.selected() + size - 1) % size);
            case DOWN -> this.completion = new Completion(open.list(), (open.selected() + 1) % size);
            case ENTER, TAB -> this.accept(open.selectedItem());
            case ESCAPE -> this.completion = null;
            case BACKSPACE -> {
                // Backspace still deletes, and the deletion itself closes the popup.
                return false;
            }
            default -> {
                this.completion = null;
                return false;
            }
        }
        return true;
    }

    private void accept(final CompletionItem item) {
        this.completion = null;
        if (item.isLockedSummary()) {
            this.onLockedSummary.run();
            return;
        }
        final String text = this.text();
        int start = this.caret;
        // The word before the caret, made of letters, digits and '_', is replaced by the item's
        // label.
        while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_')) {
            start--;
        }
        this.anchor = -1;
        this.extras = new ArrayList<>();
        // Accepting a completion is its own undo step, and it applies only at the primary caret.
        this.history.breakGroup();
        this.edit(List.of(this.region(start, this.caret, item.label())), List.of(this.caret));
        this.history.breakGroup();
    }

    private void updateSignature() {
        // One key covers the text version and the caret, so repeated queries with neither changed
        // skip the provider. Revision 2 and caret 10 give 2_000_016.
        final long key = this.revision * 1_000_003L + this.caret;
        if (key == this.signatureKey) {
            return;
        }
        this.signatureKey = key;
        // The provider is asked only when the caret is inside a call. A call with no answer sets
        // signatureMissing.
        final boolean inCall = EditingService.callAt(this.text(), this.caret).isPresent();
        this.signature = inCall ? this.provider.signatureHelp(this.text(), EditorModel.position(this.caret()))
            : Optional.empty();
        this.signatureMissing = inCall && this.signature.isEmpty();
    }
}
