package telretra.content.runtime;

import java.util.List;

import telretra.content.world.WorldCommand;

/**
 * What one tick did to the world: every command tried, in the order applied,
 * refused ones included.
 */
public record TickReport(long tick, List<AppliedCommand> commands) {

    public TickReport {
        // The report holds a read-only copy; a null command entry throws NullPointerException.
        commands = List.copyOf(commands);
    }

    /** A command as applied (a dig carries its drop), and whether it succeeded. */
    public record AppliedCommand(WorldCommand command, boolean succeeded) {}
}
