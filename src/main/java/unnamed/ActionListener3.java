package unnamed;

/**
 * Row text provider: line number line of entry owner.
 */
public interface ActionListener3 {

	/** Text of line line for entry owner. */
	String describe(Object owner, int line);
}
