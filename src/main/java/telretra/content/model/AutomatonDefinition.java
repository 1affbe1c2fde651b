package telretra.content.model;

import java.util.List;
import java.util.Objects;

import telretra.content.ContentId;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.CpuTier;
import telretra.i18n.MessageKey;

/**
 * A kind of automaton: its hardware, its inventory and the bot API functions its kit offers.
 *
 * @param display the automaton's display name
 */
public record AutomatonDefinition(
        ContentId id,
        MessageKey display,
        Hardware hardware,
        int inventorySlots,
        List<String> functions) {

    public AutomatonDefinition {
        Objects.requireNonNull(display, "display");
        Objects.requireNonNull(hardware, "hardware");
        functions = List.copyOf(Objects.requireNonNullElse(functions, List.of()));
    }

    /** The hardware as the runtime drives it. */
    public AutomatonModel model() {
        // KiB become bytes; 1024L widens to long before multiplying, so 2048 KiB gives 2,097,152
        // bytes without int overflow. A speed tier of 0 or below runs as 1.
        return new AutomatonModel(id, new AutomatonModel.Hardware(hardware.cpu(), hardware.ramKib() * 1024L,
                hardware.sensorRadius(), hardware.antennaRange(), Math.max(1, hardware.speedTier())));
    }

    /** The hardware as written in the pack, the memory in KiB. */
    public record Hardware(CpuTier cpu, int ramKib, int sensorRadius, int antennaRange, int speedTier) {
        public Hardware {
            // A pack that names no CPU gets the first tier.
            cpu = Objects.requireNonNullElse(cpu, CpuTier.T1);
        }
    }
}
