package telretra.compat.data;

/**
 * A tree of data with one writer; each reader sees what was written so far.
 */
public interface DataTree {
	/**
	 * Writes through out() are seen by readers from in().
	 */
	DataOut out();

	DataIn in();
}
