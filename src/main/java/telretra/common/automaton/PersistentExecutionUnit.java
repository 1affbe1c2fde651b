package telretra.common.automaton;

import telretra.content.runtime.ExecutionUnit;

/**
 * An execution unit whose state can be saved to bytes.
 */
public interface PersistentExecutionUnit extends ExecutionUnit {
    /** This unit's state, serialized. */
    byte[] saveState();

    /**
     * The seed this unit was created with.
     */
    long seed();
}
