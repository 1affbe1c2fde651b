package telretra.lang.vm;

/**
 * The limits a {@link Vm} runs under.
 *
 * @param ramBytes the memory size; globals plus the stack must fit in it
 * @param consoleLimitBytes the console output kept; what comes after is dropped
 * @param seed the first state of {@code rand}
 */
public record VmOptions(long ramBytes, int consoleLimitBytes, long seed) {
}
