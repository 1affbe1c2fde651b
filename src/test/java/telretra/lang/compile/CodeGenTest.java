/*
 * Runs C programs end to end: each is compiled by the front end, turned into VM code by CodeGen,
 * and executed on a VM whose console output the test records. A run returns the printed text and
 * then the exit code or fault code, so one string comparison checks both behaviour and result.
 */
package telretra.lang.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;

import org.junit.jupiter.api.Test;

import telretra.lang.profile.Profiles;
import telretra.lang.source.SourceManager;
import telretra.lang.vm.Program;
import telretra.lang.vm.Vm;
import telretra.lang.vm.VmOptions;
import telretra.lang.vm.VmStatus;
import telretra.lang.vm.VmTest;

class CodeGenTest {

    /**
     * The same SourceManager goes to the front end and to CodeGen. On failure the assertion
     * message lists the diagnostics.
     */
    static Program compile(String text) {
        SourceManager sources = new SourceManager();
        CompilationResult result = FrontEnd.compile(sources, Map.of("main.c", text), "main.c", Profiles.SANDBOX);
        CompilationResult.Success success = assertInstanceOf(CompilationResult.Success.class, result,
            () -> result.diagnostics().toString());
        return CodeGen.generate(success.program(), sources);
    }

    static String run(String text, VmStatus expected) {
        VmTest.Console console = new VmTest.Console();
        Vm vm = new Vm(compile(text), new VmOptions(64 * 1024, 4096, 1), console);
        // The run is capped at one million cycles. If the status is wrong, the message shows the
        // fault and whatever was printed.
        assertEquals(expected, vm.run(1_000_000), () -> vm.faultCode() + " " + vm.faultDetail() + console.out);
        // The result is the printed text, "=", then the fault code for a faulted run or the exit
        // code otherwise.
        return console.out.toString() + "=" + (expected == VmStatus.FAULTED ? vm.faultCode() : vm.exitCode());
    }

    @Test
    void statementsExpressionsAndTypesRunAsC() {
        String out = run("""
            #include <stdio.h>
            #include <string.h>
            #include <stdbool.h>
            int counter = 3;
            char name[8] = "bot";
            const char *greeting = "hi";
            int squares[5] = {1, 4, 9};
            long big = 3000000000;
            int fact(int n) { return n <= 1 ? 1 : n * fact(n - 1); }
            void bump(int *p) { *p += 2; (*p)++; }
            int main(void) {
                int total = 0;
                for (int i = 0; i < 5; i++) {
                    if (i == 1) continue;
                    total += squares[i];
                }
                int k = 0;
                while (1) { if (++k >= 4) break; }
                do { k--; } while (k > 2);
                switch (k) { case 1: total += 100; case 2: total += 10; break; default: total = -1; }
                bump(&counter);
                char c = 'a' + 1;
                bool b = 5;
                char *p = name;
                p[3] = '!';
                long l = big * 2 + 1;
                int neg = -7 / 2 + (-7 % 2) + (1 << 4) - (~0) + !0 + (3 && 0) + (0 || 2);
                printf("%d %d %d %c %d %s %s %d %ld %d %d\\n", total, k, counter, c, b, name, greeting,
                    (int) strlen(name), l, fact(5), neg);
                return counter;
            }
            """, VmStatus.HALTED);
        // Trace: total is 1+9+0+0 = 10, with i = 1 skipped. k climbs to 4 and then drops to 2, so
        // case 2 adds 10 to make 20. bump turns counter 3 into 6. p[3] overwrites name's
        // terminator, so name reads "bot!" with length 4. l is 6000000001. neg is -3 - 1 + 16 + 1
        // + 1 + 0 + 1 = 15.
        assertEquals("20 2 6 b 1 bot! hi 4 6000000001 120 15\n=6", out);
    }

    @Test
    void indexingPastAnArrayFaults() {
        // Nothing is printed before the fault, so the string is just "=" and the fault code.
        assertEquals("=fault.bounds", run("int main(void) { int a[3]; int i = 3; a[i] = 1; return 0; }",
            VmStatus.FAULTED));
    }
}
