/*
 * Encodes payloads into a Netty buffer and decodes them back. Each one must come back equal, with
 * no bytes left unread. Every registered type's own sample is covered, along with hand-built
 * payloads that have nested records, negative coordinates, empty strings and -1 values. The second
 * test checks that an oversized list is refused while encoding and an out-of-range command ordinal
 * while decoding. It also checks that an object with no payload type is rejected.
 */
package telretra.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

import telretra.common.debug.BlackBoxData;
import telretra.common.mission.ReportData;
import telretra.common.terminal.Marker;

class PayloadsTest {

    /**
     * Picks the payload type from the object itself, so the test needs no per-type code.
     */
    private static Object roundTrip(Object payload) {
        PayloadType<?> type = Payloads.of(payload);
        ByteBuf buf = Unpooled.buffer();
        type.encodeAny(buf, payload);
        Object back = type.decode(buf);
        // Unread bytes mean decoding consumed less than encoding wrote, so a following field would
        // be read from the wrong offset.
        assertEquals(0, buf.readableBytes(), type.id() + " left bytes unread");
        return back;
    }

    @Test
    void everyShapeComesBackAsItWasSent() {
        // Each type's sample must survive the round trip, named by the type's id on failure.
        for (PayloadType<?> type : Payloads.ALL) {
            assertEquals(type.sample(), roundTrip(type.sample()), type.id().toString());
        }
        class_2338 pos = new class_2338(-3, 70, 12);
        // These cover nested lists and records, an empty file and empty strings, the UNKNOWN
        // number and -1 indices.
        List<Object> payloads = List.of(
                new Payloads.RunControl(pos, Payloads.RunControl.Command.STEP),
                new Payloads.OpenEditor(pos, "lib.h", Map.of("main.c", "int main(void) { return 0; }", "lib.h", ""),
                        "telretra:sandbox", "telretra:miner", 7),
                new Payloads.Diagnostics(false, List.of(new Marker(2, 4, 3, "E0101", "unknown name", true))),
                new Payloads.MissionReport(new ReportData(pos.method_10063(),
                        new ReportData.Head("telretra:first_steps", "First Steps", ReportData.Verdict.SUCCESS, "exit"),
                        new ReportData.Numbers(120, 9, 4, 2048, ReportData.UNKNOWN, 11),
                        List.of(new ReportData.StarRow("fast", "under 10 ticks", true)),
                        List.of(new ReportData.TestRow("sum_1", true, false)), List.of("touched lava"),
                        new ReportData.Hints(1, 2, true), List.of("Dig In"), "int main(void) {}", "telretra:loops")),
                new Payloads.BlackBox(new BlackBoxData(BlackBoxData.Cause.BREAKPOINT, "", "", 0, 3, List.of("main.c"),
                        List.of(new BlackBoxData.Frame("main", 0, 3, List.of(new BlackBoxData.Variable("p", "int *",
                                "0x10", false, "ui.telretra.debug.points_to", List.of("x"), false)))),
                        List.of(), new BlackBoxData.Counters(50, 64, List.of(new BlackBoxData.Call("main", 1))),
                        List.of(new BlackBoxData.TraceEntry("main.c:3 main (50)", true)), -1,
                        new BlackBoxData.LoopSpan(-1, 0, 0, 0), List.of(new BlackBoxData.Breakpoint(0, 3)))));
        for (Object payload : payloads) {
            assertEquals(payload, roundTrip(payload));
        }
    }

    @Test
    void boundsAndUnknownValuesAreRefused() {
        // 1025 names must be refused while encoding, so an oversized list never reaches the
        // buffer.
        Payloads.LibrarySync tooMany = new Payloads.LibrarySync(Collections.nCopies(1025, "telretra:loop"));
        assertThrows(EncoderException.class, () -> Payloads.LibrarySync.TYPE.encode(Unpooled.buffer(), tooMany));

        ByteBuf badCommand = Unpooled.buffer();
        Wire.BLOCK_POS.write(badCommand, new class_2338(0, 0, 0));
        // values().length is the first ordinal past the last command, so decoding must reject it
        // rather than index out of range.
        Wire.writeVarInt(badCommand, Payloads.RunControl.Command.values().length);
        assertThrows(DecoderException.class, () -> Payloads.RunControl.TYPE.decode(badCommand));

        // A plain string matches no payload type.
        assertThrows(IllegalArgumentException.class, () -> Payloads.of("not a payload"));
    }
}
