package unnamed;

/**
 * List row source: child elements of a node.
 */
public interface ItemSource {

	/** Children of parent, null = leaf. */
	Object[] getItems(Object parent);
}
