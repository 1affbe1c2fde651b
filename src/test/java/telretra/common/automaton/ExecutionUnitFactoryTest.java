/*
 * Runs a small C program in a VM unit for a limited budget and saves its state mid-run. It
 * restores the unit and checks that it resumes with the same cycle count and finishes with the
 * expected output. A snapshot wrapped with a different format number is then refused, and the
 * owner session receives the stale-snapshot key. The owner record collects every key it is sent,
 * so the last one shows what the refusal reported.
 */
package telretra.common.automaton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import telretra.common.persistence.VmSnapshotData;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.CpuTier;
import telretra.content.runtime.ExecutionContext;
import telretra.content.runtime.ExecutionStatus;
import telretra.content.world.PlayerSession;
import telretra.i18n.MessageKey;
import telretra.i18n.TelretraLocale;

class ExecutionUnitFactoryTest {

    private static final AutomatonModel.Hardware HARDWARE = new AutomatonModel.Hardware(CpuTier.T1, 64 * 1024, 8, 0);
    /**
     * The loop is long enough that 1000 cycles leave it still running. For 3000 values of i, i % 7
     * gives 428 full rounds of 0 to 6 (21 each, so 8988). The last four values of i add 0+1+2+3,
     * for a printed sum of 8994.
     */
    private static final Map<String, String> FILES = Map.of("main.c", """
        #include <stdio.h>
        int main(void) {
            int sum = 0;
            for (int i = 0; i < 3000; i++) sum += i % 7;
            printf("%d\\n", sum);
            return 0;
        }
        """);

    /** Keeps the keys it is sent. */
    private record Owner(List<MessageKey> keys) implements PlayerSession {
        @Override public String playerId() { return "owner"; }
        /**
         * Records the key and drops the arguments, so assertions can inspect what the factory
         * reported.
         */
        @Override public void send(MessageKey key, Map<String, Object> arguments) { keys.add(key); }
        /**
         * Never supplies input, so the unit gets no console lines from the player.
         */
        @Override public Optional<String> readLine() { return Optional.empty(); }
        @Override public boolean holdsInput() { return false; }
    }

    @Test
    void aSavedUnitRestoresUnderItsFormatAndAStaleOneIsRefused() {
        ExecutionUnitFactory factory = ExecutionUnitFactory.vm();
        Owner owner = new Owner(new ArrayList<>());
        ExecutionContext context = new ExecutionContext(1, 0, HARDWARE, null, null, null, null, null);
        PersistentExecutionUnit unit = factory.create(FILES, HARDWARE, 5, owner, TelretraLocale.EN_US).orElseThrow();
        // One thousand cycles stop the program inside its loop. The state saved next is therefore
        // mid-run, not finished.
        assertInstanceOf(ExecutionStatus.Running.class, unit.run(1000, context));
        // Wraps the raw unit state with format 2, which this factory restores. The seed is carried
        // over so the restored unit matches the original.
        VmSnapshotData saved = new VmSnapshotData(2, ByteBuffer.wrap(unit.saveState()), 0, unit.seed());
        assertTrue(saved.fits(HARDWARE));

        PersistentExecutionUnit restored = factory.restore(FILES, saved, HARDWARE, owner, TelretraLocale.EN_US).orElseThrow();
        // Equal cycle counts show that the counter was restored and not restarted from zero.
        assertEquals(unit.cycles(), restored.cycles());
        // A budget this large lets the rest of the loop finish, with exit code 0.
        assertEquals(new ExecutionStatus.Halted(0), restored.run(1_000_000, context));
        assertEquals("8994\n", restored.forwardedConsole());

        // Same bytes and seed as the accepted snapshot. Only the format number differs, so that
        // number alone decides the refusal.
        VmSnapshotData stale = new VmSnapshotData(1, saved.unit(), 0, saved.seed());
        assertTrue(factory.restore(FILES, stale, HARDWARE, owner, TelretraLocale.EN_US).isEmpty());
        // The refusal also tells the owner why, through the stale-snapshot key.
        assertEquals(ExecutionUnitFactory.SNAPSHOT_STALE_KEY, owner.keys().getLast());
    }
}
