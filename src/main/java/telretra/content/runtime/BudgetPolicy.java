package telretra.content.runtime;

/** How many cycles a slice may actually spend, given its tier's nominal budget. */
public interface BudgetPolicy {

    /** Every slice gets its nominal budget. */
    BudgetPolicy NOMINAL = (nominalBudget, previousTickCycles) -> nominalBudget;

    /**
     * @param nominalBudget the cycles the automaton's CPU tier grants per tick
     * @param previousTickCycles the cycles its previous slice spent
     */
    long effectiveBudget(long nominalBudget, long previousTickCycles);
}
