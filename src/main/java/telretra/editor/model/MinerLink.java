package telretra.editor.model;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import telretra.common.automaton.VisualState;

/// The editor's live view of the terminal's robot, read every frame
///
/// @param present       whether a robot is linked to the terminal
/// @param inMission     whether the terminal declares a robot model, as mission terminals do
/// @param state         the robot's shown state
/// @param gauge         the robot's heat or energy gauge, in percent
/// @param awaitingInput whether the program waits for a console line
/// @param hardware      the robot's hardware tier
public record MinerLink(boolean present, boolean inMission, Supplier<VisualState> state, IntSupplier gauge,
                        BooleanSupplier awaitingInput, IntSupplier hardware) {
}
