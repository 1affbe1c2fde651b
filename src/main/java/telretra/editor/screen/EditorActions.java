package telretra.editor.screen;

import java.util.Optional;

import net.minecraft.class_2338;

import telretra.common.debug.DebugOp;
import telretra.editor.model.FileOp;

/** The commands the editor can ask of the world outside it. */
public interface EditorActions {

    /** Persists a source file. */
    void save(String name, String source);

    /** Checks a source file without running it. */
    void compile(String name, String source);

    /** Runs a source file. */
    void run(String name, String source);

    /** Stops the running program. */
    void stop();

    /** Freezes execution so the program can be inspected while stopped rather than ended. */
    void pause();

    /**
     * Continues a program that pause froze.
     */
    void resume();

    /**
     * Advances a paused program by one step.
     */
    void step();

    /**
     * Returns the program to its starting state.
     */
    void reset();

    /** Forwards one line to the running program. */
    void input(String text);

    /** Opens a codex entry. */
    default void openCodex(String code) {
    }

    /** Opens a referenced codex sheet page. */
    default void openCodexSheet(String docKey) {
    }

    /** Reveals the next part of the current hint. */
    default void revealHint() {
    }

    /** Opens the skill tree. */
    default void openSkillTree() {
    }

    /** Applies a file operation to a path. */
    default void fileOperation(FileOp op, String path, String to) {
    }

    /** The position of the bound terminal, if any. */
    default Optional<class_2338> terminal() {
        return Optional.empty();
    }

    /**
     * Writes a backup of the file at the given path to disk.
     */
    default void backupOnDisk(String path) {
    }

    /** Reports whether the editor screen is open. */
    default void editorOpen(boolean open) {
    }

    /**
     * Sends a debugger operation for a line of the file at the given path.
     */
    default void debug(DebugOp op, String path, int line) {
    }

    /** Does nothing, for hosts that present the editor with no world to control. */
    static EditorActions none() {
        // This implementation overrides only the required methods; the defaults cover the rest,
        // and terminal() stays empty.
        return new EditorActions() {
            @Override public void save(String path, String source) {}
            @Override public void compile(String path, String source) {}
            @Override public void run(String path, String source) {}
            @Override public void stop() {}
            @Override public void pause() {}
            @Override public void resume() {}
            @Override public void step() {}
            @Override public void reset() {}
            @Override public void input(String line) {}
        };
    }
}
