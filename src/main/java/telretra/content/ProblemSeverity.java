package telretra.content;

/** How seriously a finding treats the file that produced it. */
public enum ProblemSeverity {
    /** Additional context; never rejects the file. */
    NOTE,
    /** A likely mistake that does not reject the file. */
    WARNING,
    /** Rejects the file. */
    ERROR;

    /**
     * Whether a finding of this severity rejects its file.
     */
    public boolean rejects() {
        // The declaration order NOTE, WARNING, ERROR is what ContentProblem.ORDER reverses to list
        // errors first.
        return this == ERROR;
    }
}
