package telretra.editor.codex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.terminal.ProgramCompiler;
import telretra.content.sim.HeadlessArena;
import telretra.content.sim.RecordingPlayerSession;
import telretra.lang.profile.Profiles;

/**
 * Runs one Codex example through a {@link HeadlessArena} under the sandbox
 * profile, on a worker, with fixed RAM and cycle budgets.
 */
public final class CodexTry {
    /**
     * The budgets are 64 KiB of RAM and 200000 cycles, so a looping example ends as a failure
     * instead of holding the worker.
     */
    static final long TRY_RAM = 64 * 1024L;
    static final long TRY_CYCLES = 200000L;
    private static final String ENTRY = "example.c";
    private final CompletableFuture<State> result;

    private CodexTry(CompletableFuture<State> result) {
        this.result = result;
    }

    /** Where the run stands, as the screen paints it. */
    public sealed interface State permits Running, Done, Failed {
    }

    public record Running() implements State {
    }

    /**
     * The example ran to its end. {@code ok} compares against the entry's
     * {@code expectedOutput} when it declares one; examples that only
     * illustrate leave it null and are {@code ok} by running.
     */
    public record Done(String output, boolean ok) implements State {
    }

    /** The example did not halt normally, or could not be run at all. */
    public record Failed(HeadlessArena.Kind kind) implements State {
    }

    /**
     * Starts the run on the worker; throws for an entry with no example, which
     * the screen checks before offering the button.
     */
    public static CodexTry start(CodexModel model, Executor worker) {
        // Both the example and the expected output are read here, on the caller's thread, before
        // the work is handed to the worker.
        String example = model.example();
        if (example == null) {
            throw new IllegalArgumentException("The entry has no example to run");
        }
        String expectedOutput = model.expectedOutput();
        return new CodexTry(CompletableFuture.supplyAsync(
                () -> run(example, expectedOutput, model), worker));
    }

    /**
     * The screen's view: {@code Running} until the run lands, then its result.
     * A run that threw is logged and shown as {@code NOT_LOADED}.
     */
    public State state() {
        // The state never blocks: join is only reached after isDone, so calling it every tick is
        // cheap.
        if (!this.result.isDone()) {
            return new Running();
        }
        try {
            return this.result.join();
        } catch (RuntimeException e) {
            TelretraMod.LOGGER.warn("Codex Try it failed", e);
            return new Failed(HeadlessArena.Kind.NOT_LOADED);
        }
    }

    private static State run(String example, @Nullable String expectedOutput, CodexModel model) {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        HeadlessArena.Outcome outcome;
        try {
            outcome = new HeadlessArena(
                    Profiles.SANDBOX, ProgramCompiler.resolver(model.locale()), TRY_RAM, TRY_CYCLES)
                    .run(Map.of(ENTRY, example), ENTRY, new RecordingPlayerSession("codex-try"), console);
        } catch (IOException e) {
            return new Failed(HeadlessArena.Kind.NOT_LOADED);
        }
        // Any end other than a normal halt, for example running out of the budgets, is reported as
        // its kind, and the console output is dropped.
        if (outcome.kind() != HeadlessArena.Kind.HALTED) {
            return new Failed(outcome.kind());
        }
        // Windows line endings are turned into plain newlines before comparing, so an example that
        // prints CRLF still matches an expected output written with bare newlines.
        String output = console.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
        return new Done(output, expectedOutput == null || output.equals(expectedOutput));
    }

}
