package telretra.common.automaton;

/**
 * One console line.
 *
 * @param text   the line's text
 * @param stderr whether the line was written to stderr
 */
public record ConsoleLine(String text, boolean stderr) {}
