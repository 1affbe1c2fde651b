package telretra.content.exec;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import telretra.content.world.PlayerSession;
import telretra.i18n.MessageKey;
import telretra.lang.compile.CodeGen;
import telretra.lang.compile.CompilationResult;
import telretra.lang.compile.FrontEnd;
import telretra.lang.diag.Diagnostic;
import telretra.lang.diag.DiagnosticRenderer;
import telretra.lang.diag.MessageResolver;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.source.SourceManager;
import telretra.lang.vm.VmOptions;

/**
 * Compiles a project and loads it into a {@link VmExecutionUnit}. A loader holds no state of a
 * load, so one may serve several in turn.
 */
public final class ProgramLoader {

    /** A program that cannot be loaded, with its rendered errors as {@code text}. */
    public static final MessageKey LOAD_REFUSED_KEY = new MessageKey("runtime.load_refused");
    /** One compile warning, rendered as {@code text}. */
    public static final MessageKey COMPILE_WARNING_KEY = new MessageKey("runtime.compile_warning");

    private final LanguageProfile profile;
    private final MessageResolver resolver;
    /**
     * False only for forMission loaders; decides whether warnings reach the session.
     */
    private final boolean warnings;

    /** A loader that tells the session each compile warning. */
    public ProgramLoader(LanguageProfile profile, MessageResolver resolver) {
        this(profile, resolver, true);
    }

    private ProgramLoader(LanguageProfile profile, MessageResolver resolver, boolean warnings) {
        this.profile = profile;
        this.resolver = resolver;
        this.warnings = warnings;
    }

    /** The loader of missions, whose session reports the compilation itself: it sends no warnings. */
    public static ProgramLoader forMission(LanguageProfile profile, MessageResolver resolver) {
        return new ProgramLoader(profile, resolver, false);
    }

    /** A compilation with the sources its diagnostics point into. */
    public record Compiled(SourceManager sources, CompilationResult result) {
    }

    /** A loaded program. */
    public record Loaded(VmExecutionUnit unit) {
    }

    /** Compiles {@code main} of {@code workspace} (path to text) under {@code profile}. */
    public static Compiled compile(Map<String, String> workspace, String main, LanguageProfile profile) {
        // Each call gets a new SourceManager, so compilations share nothing and the loader keeps
        // no load state.
        SourceManager sources = new SourceManager();
        return new Compiled(sources, FrontEnd.compile(sources, workspace, main, profile));
    }

    /**
     * Compiles {@code files} and loads the program into a unit bound to {@code session}; a
     * program with errors is refused to the session and gives nothing.
     */
    public Optional<Loaded> load(Map<String, String> files, String main, long ramBytes,
            int consoleLimitBytes, long seed, PlayerSession session) {
        Compiled compiled = compile(files, main, profile);
        // Built before the branch because both the refusal and the warnings render with it.
        DiagnosticRenderer renderer = new DiagnosticRenderer(compiled.sources(), resolver);
        if (!(compiled.result() instanceof CompilationResult.Success success)) {
            // Only errors go into the refusal, one per line. Warnings of a failed compilation are
            // never sent.
            String text = compiled.result().diagnostics().stream().filter(Diagnostic::isError)
                .map(renderer::render).collect(Collectors.joining("\n"));
            session.send(LOAD_REFUSED_KEY, Map.of("text", text));
            return Optional.empty();
        }
        if (warnings) {
            // Every diagnostic of a successful compilation is sent as a warning, each in its own
            // message.
            for (Diagnostic warning : success.diagnostics()) {
                session.send(COMPILE_WARNING_KEY, Map.of("text", renderer.render(warning)));
            }
        }
        // The same SourceManager goes to code generation and to the unit, so runtime locations
        // point into the files compiled here.
        VmExecutionUnit unit = new VmExecutionUnit(CodeGen.generate(success.program(), compiled.sources()),
            compiled.sources(), new VmOptions(ramBytes, consoleLimitBytes, seed), session);
        return Optional.of(new Loaded(unit));
    }
}
