/*
 * Compiles and runs real C programs. The exam's reference solution is run through MissionRunner
 * against the hidden variants, and its verdict and test cases are checked. A sum that subtracts is
 * then judged on the same cases. Finally, HeadlessArena runs the codex loop example, whose console
 * output must match a stored file, along with a program that never ends and one that does not
 * compile.
 */
package telretra.content.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import telretra.common.mission.MissionRun;
import telretra.common.terminal.ProgramCompiler;
import telretra.content.ContentId;
import telretra.content.exec.ProgramLoader;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.RunStatistics;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.runtime.SchedulerConfig;
import telretra.i18n.TelretraLocale;
import telretra.lang.profile.Profiles;

class ReferenceRunTest {

    @Test
    void theExaminationReferencePassesItsHiddenVariantAndEveryCase() throws Exception {
        ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
        Mission exam = pack.missions().get(new ContentId("telretra", "exam_sum"));
        // Paths named in the pack, such as the reference solution and the examples, are resolved
        // against the telretra namespace's content root.
        Path root = pack.contentRoot("telretra");
        Map<String, String> files = Map.of("main.c", Files.readString(root.resolve(exam.tests().reference())));
        // The resolver is in English, so any compile messages come out in English.
        ProgramLoader loader = ProgramLoader.forMission(Profiles.SANDBOX, ProgramCompiler.resolver(TelretraLocale.EN_US));
        MissionRunner runner = new MissionRunner(exam, pack.arenas().get(exam.arena().id()),
                TargetResolver.fromPack(pack.targets()), SchedulerConfig.defaults(), pack.automata());
        List<Mission.Variant> hidden = exam.variants().stream().filter(Mission.Variant::hidden).toList();

        // Each variant and bot gets a freshly loaded unit whose session is fed that variant's
        // stdin. load returns an Optional, so a reference that fails to compile ends the test in
        // orElseThrow.
        MissionRun.Outcome outcome = runner.runVariants(hidden, (variant, bot) -> loader.load(files, "main.c",
                        1 << 20, 65536, 1, new RecordingPlayerSession("test", variant.stdin())).orElseThrow().unit(),
                12, Set.of("function"), variant -> pack.arenas().get(exam.arenaOf(variant))).getFirst().outcome();

        assertEquals(MissionRun.Verdict.SUCCESS, outcome.verdict());
        assertEquals(List.of(new MissionReport.VariantVerdict("other", true, true)), outcome.report().variants());
        // Both test cases pass.
        assertEquals(List.of(true, true), outcome.report().statistics().cases().stream()
                .map(RunStatistics.CaseResult::passed).toList());

        // sum returns a - b, so the cases that expect a sum get a different result.
        VmExecutionUnit wrong = loader.load(Map.of("main.c", "int sum(int a, int b) { return a - b; }\n"
                + "int main(void) { return 0; }\n"), "main.c", 1 << 20, 65536, 1,
                new RecordingPlayerSession("test")).orElseThrow().unit();
        // cases() judges a unit against the mission's test cases without running any variant.
        assertEquals(List.of(false, false), runner.cases(wrong).stream().map(RunStatistics.CaseResult::passed).toList());
    }

    @Test
    void theCodexExampleRunsHeadlessToItsExpectedOutput() throws Exception {
        Path root = ContentPack.load(ContentPackTest.builtin()).pack().contentRoot("telretra");
        HeadlessArena arena = new HeadlessArena(Profiles.SANDBOX, ProgramCompiler.resolver(TelretraLocale.EN_US),
                64 * 1024, 200_000);
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        HeadlessArena.Outcome outcome = arena.run(Map.of("example.c", Files.readString(root.resolve("examples/loops.c"))),
                "example.c", new RecordingPlayerSession("codex-try"), console);
        assertEquals(HeadlessArena.Kind.HALTED, outcome.kind());
        // The console bytes are decoded as UTF-8 and must equal the stored .out file exactly.
        assertEquals(Files.readString(root.resolve("examples/loops.out")), console.toString(StandardCharsets.UTF_8));

        // An empty infinite loop never halts and is stopped as OVERHEATED. The next program uses
        // an undeclared x, so it does not load.
        assertEquals(HeadlessArena.Kind.OVERHEATED, arena.run(Map.of("example.c", "int main(void) { for (;;) { } }\n"),
                "example.c", new RecordingPlayerSession("codex-try"), new ByteArrayOutputStream()).kind());
        assertEquals(HeadlessArena.Kind.NOT_LOADED, arena.run(Map.of("example.c", "int main(void) { return x; }\n"),
                "example.c", new RecordingPlayerSession("codex-try"), new ByteArrayOutputStream()).kind());
    }
}
