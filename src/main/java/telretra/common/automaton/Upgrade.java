package telretra.common.automaton;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_5250;

import telretra.common.Numbers;
import telretra.compat.text.Texts;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.CpuTier;

/**
 * The upgrades a bot installs, and what each tier buys.
 */
public enum Upgrade {

    /**
     * Shifts 0, 4, 8 and 12 give each rank its own four bits; a rank above 15 would spill into the
     * next upgrade.
     */
    CPU(CpuTier.values().length, "ui.telretra.bot.upgrade.cpu", 0),
    MOTOR(AutomatonModel.Hardware.SPEED_PERCENT.size(),
            "ui.telretra.bot.upgrade.motor", 4),
    SENSOR(2,
            "ui.telretra.bot.upgrade.sensor", 8),
    CARGO(3,
            "ui.telretra.bot.upgrade.cargo", 12);

    /** A sensor's reach by rank, in blocks. */
    public static final List<Integer> SENSOR_RADIUS = List.of(8, 16);
    /** Cargo slots by card rank. */
    public static final List<Integer> CARGO_SLOTS = List.of(16, 34, 52);

    private final int tiers;
    private final String lineKey;
    /** Where this upgrade's rank sits in a packed spec. */
    private final int shift;

    Upgrade(int tiers, String lineKey, int shift) {
        this.tiers = tiers;
        this.lineKey = lineKey;
        this.shift = shift;
    }

    /** The figure a rank refers to. Ranks start at 1. */
    public int value(int tier) {
        // A rank of 0 or above the list length throws from the list lookup.
        return switch (this) {
            case CPU -> (int) CpuTier.of(tier).cyclesPerTick();
            case MOTOR -> AutomatonModel.Hardware.SPEED_PERCENT.get(tier - 1);
            case SENSOR -> SENSOR_RADIUS.get(tier - 1);
            case CARGO -> CARGO_SLOTS.get(tier - 1);
        };
    }

    /**
     * The rank a bot is at: the highest rank whose figure the bot already
     * reaches, and at least 1.
     */
    public int tierOf(AutomatonModel.Hardware hardware, int slots) {
        long current = switch (this) {
            case CPU -> hardware.cpu().cyclesPerTick();
            case MOTOR -> hardware.speedPercent();
            case SENSOR -> hardware.sensorRadius();
            // Cargo is read from the slot count, not from the hardware record
            case CARGO -> slots;
        };
        int tier = 1;
        // Climbs while the next rank's figure is reached: a cargo of 40 slots passes 34 but not
        // 52, so rank 2.
        while (tier < tiers && value(tier + 1) <= current) {
            tier++;
        }
        return tier;
    }

    /** The engine record with this upgrade at this rank. */
    public AutomatonModel.Hardware install(AutomatonModel.Hardware hardware, int tier) {
        return switch (this) {
            case CPU -> new AutomatonModel.Hardware(CpuTier.of(tier), hardware.ramBytes(),
                    hardware.sensorRadius(), hardware.antennaRange(), hardware.speedTier());
            case MOTOR -> new AutomatonModel.Hardware(hardware.cpu(), hardware.ramBytes(),
                    hardware.sensorRadius(), hardware.antennaRange(), tier);
            case SENSOR -> new AutomatonModel.Hardware(hardware.cpu(), hardware.ramBytes(),
                    value(tier), hardware.antennaRange(), hardware.speedTier());
            // Cargo lives outside the hardware record, which stays unchanged
            case CARGO -> hardware;
        };
    }

    /** Every rank packed four bits apiece: all four fit in sixteen bits. */
    public static int pack(AutomatonModel.Hardware hardware, int slots) {
        int packed = 0;
        for (Upgrade kind : values()) {
            packed |= kind.tierOf(hardware, slots) << kind.shift;
        }
        return packed;
    }

    public int tier(int packed) {
        // Stray values are clamped into 1..tiers, so a packed 0 reads as rank 1.
        return Numbers.clamp((packed >> shift) & 0xF, 1, tiers);
    }

    /** The line on an upgrade card. */
    public class_5250 line(int tier) {
        // Thousands are grouped with a narrow no-break space, so 1200 shows as 1 200 in every
        // locale.
        return Texts.translatable(lineKey, String.format(Locale.ROOT, "%,d", value(tier)).replace(',', '\u202f'));
    }
}
