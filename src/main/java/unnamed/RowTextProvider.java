package unnamed;

/**
 * Row text provider: line number line of entry owner.
 */
public interface RowTextProvider {

	/** Text of line line for entry owner. */
	String describe(Object owner, int line);
}
